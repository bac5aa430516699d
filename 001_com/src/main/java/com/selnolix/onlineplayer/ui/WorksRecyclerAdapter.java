/*
 * Shows each media item's subtitle in a row and manages focus and text colour as rows are bound.
 * The caller gives the list, the row to focus (setPosition), the playing work's name
 * (setWorkPlayName) and any click or hover listeners before rows are bound. onBindViewHolder then
 * sets the text, attaches whichever listeners are present, focuses the now-playing row and colours
 * the text on focus changes. The last focused row and the last playing-work text view are kept, so
 * viewRequestFocus and clearNotPlayTextColor can act on them later.
 */
package com.selnolix.onlineplayer.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnolix.mediaSharePlayer.R;
import com.selnolix.onlineplayer.base.MediaItem;

import java.util.ArrayList;

public class WorksRecyclerAdapter extends RecyclerView.Adapter<WorksRecyclerAdapter.ViewHolder> {
    /**
     * Held by reference, so updateVideoInfoList empties and refills the caller's own list object.
     */
    private ArrayList<MediaItem> mVideoInfoList;
    private Context mContext;
    /**
     * Compared with each row's visible text, which is its subtitle; while it is null, bound rows
     * get no focus listener.
     */
    private String mWorkName;
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView mImgWorks;
        private TextView mTxtWorks;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
    /**
     * Row index focused when bound; it is 0 until setPosition is called and applies only to rows
     * bound afterwards.
     */
    private int mNowPlaying;
    /**
     * Row last focused by binding or handed to viewRequestFocus; forgotten once that view is
     * rebound to another position.
     */
    private View mFocusedView;
    /**
     * Text view of the playing-work row when it last lost focus, so clearNotPlayTextColor can
     * reset it.
     */
    private TextView mSelectedView;

    public WorksRecyclerAdapter(Context ct, ArrayList<MediaItem> list) {
        this.mContext = ct;
        this.mVideoInfoList = list;
    }

    public void setPosition(int nowplaying) {
        this.mNowPlaying = nowplaying;
    }

    @Override
    public int getItemCount() {
        return mVideoInfoList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.work_items_nopictures, viewGroup, false);
        final ViewHolder viewHolder = new ViewHolder(v);
        viewHolder.mImgWorks = (ImageView) v.findViewById(R.id.on_img_work);
        viewHolder.mTxtWorks = (TextView) v.findViewById(R.id.on_txt_work);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        viewHolder.mTxtWorks.setText(mVideoInfoList.get(position).getSubTitle());
        // A recycled row starts in the unfocused colour, not the one its last work left.
        viewHolder.mTxtWorks.setTextColor(0xffc4c4c4);
        viewHolder.itemView.setTag(mVideoInfoList.get(position).getSubTitle());
        if (mRecyclerViewItemClickListener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position captured at bind time, not the holder's current adapter
                    // position.
                    mRecyclerViewItemClickListener.onItemClick(viewHolder.itemView, position );
                }
            });
        }

        if (mRecyclerViewHoverListener != null) {
            viewHolder.itemView.setOnHoverListener(new View.OnHoverListener() {
                @Override
                public boolean onHover(View v, MotionEvent event) {
                    mRecyclerViewHoverListener.onHover(viewHolder.itemView, event);
                    // Returning false leaves the hover event unconsumed, so the view's own hover
                    // handling still runs.
                    return false;
                }
            });
        }
        // Example: after setPosition(3), binding row 3 focuses it and remembers its view; if that
        // view is later reused for row 7, the else branch forgets it.
        if (position == mNowPlaying) {
            viewHolder.itemView.requestFocus();
            mFocusedView = viewHolder.itemView;
        } else if (mFocusedView == viewHolder.itemView) {
            // The remembered row now shows another work.
            mFocusedView = null;
        }
        if (mWorkName!= null ) {
            viewHolder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        viewHolder.mTxtWorks.setTextColor(0xff008aff);
                    } else {
                        // mWorkName is read when focus changes, not at bind time, so a later
                        // setWorkPlayName also affects rows already bound.
                        if (mWorkName.equals(viewHolder.mTxtWorks.getText().toString())) {
                            viewHolder.mTxtWorks.setTextColor(0xffe1c151);
                            mSelectedView = viewHolder.mTxtWorks;
                        } else {
                            viewHolder.mTxtWorks.setTextColor(0xffc4c4c4);
                        }
                    }
                }
            });
        }
    }

    public void updateVideoInfoList(ArrayList<MediaItem> list) {
        // Clears before copying, so passing the adapter's own list object leaves it empty.
        this.mVideoInfoList.clear();
        this.mVideoInfoList.addAll(list);
        notifyDataSetChanged();
    }

    // Focuses the given view, or the last remembered one if none is given
    public void viewRequestFocus(View focusedView) {
        // A null argument keeps the remembered view, so viewRequestFocus(null) puts focus back on
        // the last focused row.
        if (focusedView != null ) {
            mFocusedView = focusedView;
        }
        if (mFocusedView != null) {
            mFocusedView.requestFocus();
        }

    }

    public void setWorkPlayName(String workName) {
        this.mWorkName = workName;
    }

    public void clearNotPlayTextColor() {
        // Only the most recent playing-work row to lose focus is reset; any earlier matching row
        // keeps its colour.
        if (mSelectedView != null) {
            mSelectedView.setTextColor(0xffc4c4c4);
        }
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnRecyclerViewHoverListener {
        void onHover(View view, MotionEvent event);
    }

    private OnRecyclerViewItemClickListener mRecyclerViewItemClickListener;

    public void setOnRecyclerViewItemClickListene(OnRecyclerViewItemClickListener listener) {
        this.mRecyclerViewItemClickListener = listener;
    }

    private OnRecyclerViewHoverListener mRecyclerViewHoverListener;

    public void setOnRecyclerViewHoverListener(OnRecyclerViewHoverListener listener) {
        this.mRecyclerViewHoverListener = listener;
    }
}
