/*
 * Shows every candidate from a results listener as buttons, wrapped into rows inside a scrolling,
 * bottom-anchored dialog, and lets the D-pad move a highlight over them and pick one. showAll fits
 * buttons into rows by subtracting each button's estimated width from the row container's width.
 * It builds up to four rows directly, then hands the rest to AddViewTask, which builds rows off
 * the UI thread and adds them through mHandler. Focus is tracked by hand in mCurFocus through the
 * selected state: left and right follow ids chained from the running counter mIndexId, and up and
 * down go through ClickableFinder. setResults must come before show, which rebuilds the rows 100
 * ms later and reports the chosen candidate's index to the InputListener.
 */
package com.obdano.ime;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.obdano.multiscreen.tv.R;

import java.util.ArrayList;

public class AllCandidateView implements View.OnClickListener, Handler.Callback
{
	/**
	 * Log tag; some calls below log under literal tags instead.
	 */
	static final String TAG = AllCandidateView.class.getSimpleName();
	/**
	 * Source of the candidate strings and their count; every layout pass reads it and requires it
	 * to be set.
	 */
	private MethodListener.ResultsListener mResultsListener;
	private Dialog mWindow;
	private Context mContext;
	/**
	 * Running view id handed to each new button and then incremented, so neighbouring buttons get
	 * consecutive ids. This starting value is also what marks the very first button as having no
	 * left neighbour.
	 */
	private int mIndexId = 0x7f020100;
	private LinearLayout mLineCandidate;
	private LinearLayout mCandidateLayout;
	/**
	 * Index of the first candidate still to be laid out; the message-0 path in handleMessage
	 * resumes showAll from it.
	 */
	private int mCount;
	private ScrollView mScrollView;
	/**
	 * Button currently shown as selected; it stands in for real focus because the window is not
	 * focusable.
	 */
	private View mCurFocus;
	private int mFontSize;
	private OnShowListener mDisplayListener;
	private InputListener mInputListener;
	/**
	 * Uptime at which the last row was scheduled in timed mode; each new row is posted 100 ms
	 * after it.
	 */
	private long mAtTime;
	private Handler mHandler;
	/**
	 * Index of the candidate to highlight first; show passes it to setResultsing.
	 */
	private int mResultsCount = 0;
	private boolean wait = false;
	public AllCandidateView(Context context)
	{
		mContext = context;
		mFontSize = mContext.getResources().getDimensionPixelSize(R.dimen.all_candidate_font_size);
		mWindow = new Dialog(context, R.style.Speech);
		LayoutParams p = mWindow.getWindow().getAttributes();
		// The window is placed at the bottom and lifted by the candidate bottom margin. It starts
		// at zero height until setWindowLayout gives it a fixed one.
		p.type = LayoutParams.TYPE_SYSTEM_ALERT;
		p.setTitle("InputMethod");
		p.gravity = Gravity.BOTTOM;
		p.width = LayoutParams.WRAP_CONTENT;
		p.height = 0;
		p.y = mContext.getResources().getDimensionPixelSize(
				R.dimen.cadidate_marginbottom);
		mWindow.getWindow().setAttributes(p);
		// The mask includes FLAG_DIM_BEHIND but the value does not, so dimming is cleared while
		// the in-screen and not-focusable flags are set. Because the window never takes focus, key
		// presses reach this class through sendkey.
		mWindow.getWindow().setFlags(
				LayoutParams.FLAG_LAYOUT_IN_SCREEN
						| LayoutParams.FLAG_NOT_FOCUSABLE,
				LayoutParams.FLAG_LAYOUT_IN_SCREEN
						| LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_DIM_BEHIND);
		mWindow.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		mCandidateLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.candidate_all, null);
		mLineCandidate = (LinearLayout)mCandidateLayout.findViewById(R.id.candidate_all);
		mScrollView = (ScrollView) mCandidateLayout.findViewById(R.id.candidate_all_scrolview);
		mWindow.getWindow().setContentView(mCandidateLayout);
		mHandler = new Handler(this);
		// A touch outside cancels the dialog; the cancel listener here does nothing, so onClose is
		// reported only through cancle.
		mWindow.setCanceledOnTouchOutside(true);
        mWindow.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
	}


	public void setDisplayListener(OnShowListener listener)
	{
		mDisplayListener = listener;
	}
	
	public void setInputListener(InputListener listener)
	{
		mInputListener = listener;
	}
	public void showAll(int count )
	{
	    showAll(count , false);
	}
	/**
	 * When bTime is true, each finished row goes to mHandler as a what=1 message instead of being
	 * added at once. Both modes share the same per-button fitting logic.
	 */
	public void showAll(int count , boolean bTime)
	{
	    try
	    {
            mCount = count;
            // mAtTime starts at 0, so only the first timed call moves it onto the uptime clock;
            // later calls keep counting on from the last scheduled row.
            if(mAtTime < 100)
            {
                mAtTime = SystemClock.uptimeMillis() + 100;
            }
            // Rows flushed so far in this call; the fourth flush switches the remaining work to
            // AddViewTask.
            int rowCount = 0;
            int margin = 12;
            int mButtonLenthbypadding = 16;
            int mButtonHeight = (int) mContext.getResources().getDimension(R.dimen.all_candidate_button_height);
            LinearLayout.LayoutParams lLayoutParams;
            LinearLayout mLineLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.candidate_item, null);
            // Remaining width budget for the open row. It is the container's laid-out width, which
            // is 0 before layout; in that case every button fails the fit test and starts its own
            // row.
            int Length = mLineCandidate.getWidth();
            // Each candidate index i becomes the button's tag, which onClick later parses back to
            // report the selection.
            for (int i=count;i<mResultsListener.getResultCount();i++)
            {
                // after four rows, the remaining candidates are built in the background
                if(rowCount >= 4){
                    // The open row holds only the button that overflowed into it and is not added
                    // here; the task starts again from that button and gives it the same id, so
                    // the id sequence stays contiguous.
                    mCount = i - 1;
                    mIndexId--;
                    AddViewTask task = new AddViewTask();
                    task.execute(mCount);
                    return;
                }
                SoftKeyT9Button mButton = (SoftKeyT9Button) LayoutInflater.from(mContext).inflate(R.layout.all_candidate_button, null);
                mButton.setText(mResultsListener.getResult(i));
                mButton.setTag(String.valueOf(i));
                mButton.setOnClickListener(this);
                mButton.setOnHoverListener(mOnHoverListener);
                // Charges the button's footprint against the row: text width (font size times
                // characters, plus a gap between characters), 5 margins of padding, and the 12 px
                // margin on each side. Example: font 24, two characters, 2 px gap gives 48 + 2 +
                // 60 + 24 = 134, matching a 110-wide button plus two margins.
                Length -= ((mFontSize * mResultsListener.getResult(i).length())
                        + (mResultsListener.getResult(i).length() - 1) * mContext.getResources().getDimension(R.dimen.dp2px_2)
                        + 5 * margin + 2 * margin);
                // The button fits only if at least 16 px of budget would remain after it.
                if(Length - mButtonLenthbypadding > 0)
                {
                    mButton.setId(mIndexId);
                    // Right and left neighbours are linked by id so moveFocus can step along the
                    // sequence; the first button ever numbered gets no left link.
                    if (mResultsListener.getResultCount() == Integer.parseInt(mButton.getTag().toString())) 
                    {
                        mButton.setNextFocusRightId(-1);
                    }
                    else
                    {
                        mButton.setNextFocusRightId(mIndexId + 1); 
                    }
                    if (mIndexId == 0x7f020100) 
                    {
                        mButton.setNextFocusLeftId(-1);
                    }
                    else
                    {
                        mButton.setNextFocusLeftId(mIndexId - 1); 
                    }
                    lLayoutParams = new LinearLayout.LayoutParams(
                            (int)((mFontSize * mResultsListener.getResult(i).length())+(mResultsListener.getResult(i).length()-1)*mContext.getResources().getDimension(R.dimen.dp2px_2)+5*margin),
                            mButtonHeight);
                    lLayoutParams.setMargins(margin, 0, margin, 0);
                    mLineLayout.addView(mButton, lLayoutParams);
                    mIndexId++;
                    // For the last candidate the open row is flushed here, because no later
                    // overflow will flush it.
                    if(i + 1 == mResultsListener.getResultCount())
                    {
                        if(bTime)
                        {
                            // In timed mode each row is posted 100 ms after the previous one on
                            // the handler, so rows appear one by one. This relies on mAtTime
                            // having been moved onto the uptime clock at the top of showAll.
                            Message m = new Message();
                            m.what = 1;
                            mAtTime += 100;
                            m.obj = mLineLayout;
                            mHandler.sendMessageAtTime(m, mAtTime);
                            Log.d("SendMessage", "Time=" + System.currentTimeMillis() + "atTime" + mAtTime);
                        }
                        else
                        {
                            mLineCandidate.addView(mLineLayout);
                        }
                    }
                }
                else
                {
                    // The button did not fit. The open row is flushed and a fresh row is started
                    // with this button as its first item, and its width is charged against the
                    // reset budget.
                    Length = mLineCandidate.getWidth();
                    if(bTime)
                    {
                        Message m = new Message();
                        m.what = 1;
                        mAtTime += 100;
                        m.obj = mLineLayout;
                        mHandler.sendMessageAtTime(m, mAtTime);
                        Log.d("SendMessage", "Time=" + System.currentTimeMillis() + "atTime" + mAtTime);
                    }
                    else
                    {
                        mLineCandidate.addView(mLineLayout);
                    }
                    rowCount++;
                    mLineLayout = (LinearLayout) LayoutInflater.from(mContext)
                            .inflate(R.layout.candidate_item, null);
                    // Clears any children the row layout brings, so the row holds only the buttons
                    // added here.
                    mLineLayout.removeAllViews();
                    mButton.setId(mIndexId);
                    if (mResultsListener.getResultCount() == Integer.parseInt(mButton.getTag().toString())) 
                    {
                        mButton.setNextFocusRightId(-1);
                    }
                    else
                    {
                        mButton.setNextFocusRightId(mIndexId + 1); 
                    }
                    if (mIndexId == 0x7f020100) 
                    {
                        mButton.setNextFocusLeftId(-1);
                    }
                    else
                    {
                        mButton.setNextFocusLeftId(mIndexId - 1); 
                    }
                    lLayoutParams = new LinearLayout.LayoutParams(
                            (int)((mFontSize * mResultsListener.getResult(i).length())+(mResultsListener.getResult(i).length()-1)*mContext.getResources().getDimension(R.dimen.dp2px_2)+5*margin),
                            mButtonHeight);
                    lLayoutParams.setMargins(margin, 0, margin, 0);
                    mLineLayout.addView(mButton, lLayoutParams);
                    mIndexId++;
                    Length -= ((mFontSize * mResultsListener.getResult(i).length())
                            + (mResultsListener.getResult(i).length() - 1) * mContext.getResources().getDimension(R.dimen.dp2px_2)
                            + 5 * margin + 2 * margin);
                    if(i + 1 == mResultsListener.getResultCount())
                    {
                        if(bTime)
                        {
                            Message m = new Message();
                            m.what = 1;
                            mAtTime += 100;
                            m.obj = mLineLayout;
                            mHandler.sendMessageAtTime(m, mAtTime);
                        }
                        else
                        {
                            mLineCandidate.addView(mLineLayout);
                        }
                    }
                }
        
            }
	    }catch (NullPointerException e) {
        }
	}
	/**
	 * Stores the source and the focus index without building anything; show uses both later.
	 */
	public void setResults(MethodListener.ResultsListener results, int count)
	{
		mResultsListener = results;
		mResultsCount = count;
	}
	/**
	 * Builds all rows at once from index 0 and then highlights a button. Example with 3 buttons:
	 * for count 1, 3-1 > 1, so the second button is picked; for count 2, the test fails and the
	 * first button is picked.
	 */
	public void setResultsing(MethodListener.ResultsListener results, int count)
	{
		mResultsListener = results;
		showAll(0);
		int clickableCount = ClickableFinder.getClickables(mCandidateLayout).size();
		if(clickableCount-1 > count)
		{
		    mCurFocus = ClickableFinder.getClickables(mCandidateLayout).get(count);
		}
		else if(ClickableFinder.getClickables(mCandidateLayout).size() > 0)
		    mCurFocus = ClickableFinder.getClickables(mCandidateLayout).get(0);
		if (mCurFocus != null)
		{
			mCurFocus.setSelected(true);
		}
	}

	/**
	 * Schedules 100 plain buttons as what=1 messages 100 ms apart, so handleMessage adds them to
	 * the row container one at a time.
	 */
	public void testShow()
	{
		long atTime = SystemClock.uptimeMillis();
		for( int j =0;j<100;j++)
		{
		Button mButton = new Button(mContext);
		mButton.setText("Button" + j);
		Message msg = new Message();
		msg.what = 1;
		msg.obj = mButton;
		atTime+=100;
		mHandler.sendMessageAtTime(msg, atTime);
		}
	}
	 /**
	  * Left and right look up the linked neighbour id inside the candidate layout; an id of -1 or
	  * one with no view finds nothing, and focus stays put. Up, down and any other direction go
	  * through ClickableFinder.
	  */
	 private void moveFocus(int id) 
	 {
        if(mCurFocus != null)
        {
            View toFocus;
    	    Log.d(TAG, "moveFocus  " +mCurFocus.getId());
    	    int nextid;
    	    switch (id) {
            case View.FOCUS_LEFT:
                nextid = mCurFocus.getNextFocusLeftId();
                toFocus = mCandidateLayout.findViewById(nextid);
                if (toFocus != null) 
                {
                    changeFocus(toFocus);
                }
                break;
            case View.FOCUS_RIGHT:
                nextid = mCurFocus.getNextFocusRightId();
                toFocus = mCandidateLayout.findViewById(nextid);
                if (toFocus != null) 
                {
                    changeFocus(toFocus);
                }
                break;
            default:
                View nextView = ClickableFinder.getInstance().findNextClickable(mCandidateLayout, mCurFocus, id);
                if (nextView != null) 
                {
                    changeFocus(nextView);
                } 
                else
                {
                    Log.e(TAG, "focusSearch return null");
                }
                break;
            }
        }
	 }
	 /**
	  * Expects mCurFocus to be set already, since its selected state is cleared before the switch.
	  * The scroll check below moves by exactly one row height, using the row that holds the new
	  * button.
	  */
	 private void changeFocus(View view)
	 {
		if(view != null)
		{
			mCurFocus.setSelected(false);
			mCurFocus = view;
			Log.d(TAG, "nowFoucs="+view.getId() + ((Button)view).getText());
			Log.d(TAG, "changeFocus"+mCurFocus.getId() + ((Button)mCurFocus).getText());
			mCurFocus.setSelected(true);
			int[] scrollLoc = new int[2];
			int [] focusLoc = new int[2];
			mScrollView.getLocationOnScreen(scrollLoc);
			mCurFocus.getLocationOnScreen(focusLoc);
			LinearLayout row = (LinearLayout) mCurFocus.getParent();
			int step = row.getHeight();
			// scroll one row when the focused button leaves the visible area
			if(focusLoc[1] < scrollLoc[1])
			{
				mScrollView.scrollTo(0, mScrollView.getScrollY() - step);
			}
			// The bottom edge test is 12 px above the scroll view's bottom.
			if(focusLoc[1] > scrollLoc[1] + mScrollView.getHeight() - 12)
			{
				mScrollView.scrollTo(0, mScrollView.getScrollY() + step);
			}
			 
		}
		else
		{
			Log.e("CandidateView", "__changeFocus null");
		}
	 } 
	/**
	 * The window is shown and sized first; 100 ms later all rows are removed and rebuilt with the
	 * stored results and focus index. The Handler is bound to the calling thread's looper, so show
	 * must run on a looper thread.
	 */
	public void show() 
	{
		mWindow.show();
		setWindowLayout();
		if (mDisplayListener != null) 
		{
			mDisplayListener.onShow();
		}
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mLineCandidate.removeAllViews();
                setResultsing(mResultsListener,mResultsCount);
            }
        }, 100);
	}

	/**
	 * Widens the window to the full width and sets the fixed height taken from the dimension
	 * resource.
	 */
	public void setWindowLayout() 
	{
		LayoutParams p = mWindow.getWindow().getAttributes();
		p.height = (int) mContext.getResources().getDimension(R.dimen.dp2px_280);
		p.width = LayoutParams.FILL_PARENT;
		mWindow.getWindow().setAttributes(p);
	}

	/**
	 * Cancels the dialog and then tells the display listener it closed.
	 */
	public void cancle() 
	{
		mWindow.cancel();
		if (mDisplayListener != null) 
		{
			mDisplayListener.onClose();
		}
	}
	public boolean isShowing(){
	    return mWindow.isShowing();
	}
	/**
	 * Maps D-pad keys to focus moves and Enter or the centre key to a click on the highlighted
	 * button; other key codes are ignored.
	 */
	public void sendkey(int keycode)
	{
		Log.d(TAG, "KeyDown=" + keycode);
		switch (keycode) 
		{
		case KeyEvent.KEYCODE_DPAD_LEFT:
			moveFocus(View.FOCUS_LEFT);
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			moveFocus(View.FOCUS_RIGHT);
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			moveFocus(View.FOCUS_DOWN);
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			moveFocus(View.FOCUS_UP);
			break;
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_DPAD_CENTER:
		    onClick(mCurFocus);
			break;
		}
	}

	@Override
	public void onClick(View v) 
	{
		// Only candidate buttons carry a tag, so views without one are ignored. The tag is the
		// candidate's index, which is reported before the window is closed.
		if(v == null || v.getTag() == null)
			return ;
		String index = v.getTag().toString();
		if (index != null) 
		{
			Log.d("tag", index);
			if (mInputListener != null) 
			{
				mInputListener.onViewSelect(Integer.parseInt(index));
			}
			cancle();
		}
	}

    /**
     * Lays out the candidates left over from showAll using the same fitting rules. It takes the
     * starting index as its parameter and continues the shared mIndexId sequence.
     */
    public class AddViewTask extends AsyncTask<Integer, LinearLayout, Integer>
    {
        /**
         * Rows published but not yet added; touched only on the UI thread, in onProgressUpdate and
         * in r.
         */
        ArrayList<LinearLayout> mLs = new ArrayList<LinearLayout>();
        int mLogID = 0;
        /**
         * Adds every pending row in one pass and empties the list, so rows published in a burst
         * are attached together.
         */
        Runnable r = new Runnable()
        {
            public void run()
            {
                long time = System.currentTimeMillis();
                for (LinearLayout l : mLs)
                    mLineCandidate.addView(l);
                mLs.clear();
                Log.d("add", ""+(System.currentTimeMillis()-time)+" thread: "+Thread.currentThread().getId());
            }
        };

        @Override
        protected Integer doInBackground(Integer... params) 
        {
            try
            {
                int logId = 0;
                Log.d("add", "thread " + Thread.currentThread().getId());
                int i = params[0];
                int margin = 12;
                int mButtonLenthbypadding = 16;
                int mButtonHeight = (int) mContext.getResources().getDimension(
                        R.dimen.all_candidate_button_height);
                LinearLayout.LayoutParams lLayoutParams;
                LinearLayout mLineLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(
                        R.layout.candidate_item, null);
                int Length = mLineCandidate.getWidth();
                for (; i < mResultsListener.getResultCount();)
                {
                    // While the wait flag is set, the loop blocks on mLineCandidate's monitor
                    // until another thread notifies it.
                    if(wait)
                    {
                        synchronized (mLineCandidate) 
                        {
                            try 
                            {
                                mLineCandidate.wait();
                            } catch (InterruptedException e) 
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Buttons are inflated and filled on the background thread; they are attached
                    // to the window only when their row reaches the UI thread.
                    SoftKeyT9Button mButton = (SoftKeyT9Button) LayoutInflater.from(mContext).inflate(
                            R.layout.all_candidate_button, null);
                    mButton.setText(mResultsListener.getResult(i));
                    mButton.setTag(String.valueOf(i));
                    mButton.setOnClickListener(AllCandidateView.this);
                    mButton.setOnHoverListener(mOnHoverListener);
                    Length -= ((mFontSize * mResultsListener.getResult(i).length())
                            + (mResultsListener.getResult(i).length() - 1) * mContext.getResources().getDimension(R.dimen.dp2px_2)
                            + 5 * margin + 2 * margin);
                    
                    if (Length - mButtonLenthbypadding > 0) 
                    {
                        mButton.setId(mIndexId);
                        if (mResultsListener.getResultCount() == Integer.parseInt(mButton.getTag()
                                .toString())) 
                        {
                            mButton.setNextFocusRightId(-1);
                        }
                        else
                        {
                            mButton.setNextFocusRightId(mIndexId + 1);
                        }
                        if (mIndexId == 0x7f020100) 
                        {
                            mButton.setNextFocusLeftId(-1);
                        } 
                        else 
                        {
                            mButton.setNextFocusLeftId(mIndexId - 1);
                        }
                        lLayoutParams = new LinearLayout.LayoutParams(
                                (int)((mFontSize * mResultsListener.getResult(i).length())+(mResultsListener.getResult(i).length()-1)*mContext.getResources().getDimension(R.dimen.dp2px_2)+5*margin),
                                mButtonHeight);
                        lLayoutParams.setMargins(margin, 0, margin, 0);
                        mLineLayout.addView(mButton, lLayoutParams);
                        mIndexId++;
                        if (i + 1 == mResultsListener.getResultCount())
                        {
                            Log.d("add", "async publishProgress " + logId++);
                            // Last candidate: publishes the open row because no overflow will
                            // follow to publish it.
                            publishProgress(mLineLayout);
                        }
                    }
                    else
                    {
                        Length = mLineCandidate.getWidth();
                        Log.d("add", "async publishProgress " + logId++);
                        // The full row is handed to the UI thread, and a new row starts with the
                        // overflowing button.
                        publishProgress(mLineLayout);
                        mLineLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(
                                R.layout.candidate_item, null);
                        mLineLayout.removeAllViews();
                        mButton.setId(mIndexId);
                        if (mResultsListener.getResultCount() == Integer.parseInt(mButton.getTag().toString()))
                        {
                            mButton.setNextFocusRightId(-1);
                        }
                        else
                        {
                            mButton.setNextFocusRightId(mIndexId + 1);
                        }
                        if (mIndexId == 0x7f020100)
                        {
                            mButton.setNextFocusLeftId(-1);
                        }
                        else
                        {
                            mButton.setNextFocusLeftId(mIndexId - 1);
                        }
                        lLayoutParams = new LinearLayout.LayoutParams(
                                (int)((mFontSize * mResultsListener.getResult(i).length())+(mResultsListener.getResult(i).length()-1)*mContext.getResources().getDimension(R.dimen.dp2px_2)+5*margin),
                                mButtonHeight);
                        lLayoutParams.setMargins(margin, 0, margin, 0);
                        mLineLayout.addView(mButton, lLayoutParams);
                        mIndexId++;
                        Length -= ((mFontSize * mResultsListener.getResult(i).length())
                                + (mResultsListener.getResult(i).length() - 1) * mContext.getResources().getDimension(R.dimen.dp2px_2)
                                + 5 * margin + 2 * margin);
                        lLayoutParams = new LinearLayout.LayoutParams(
                                LayoutParams.WRAP_CONTENT, mButtonHeight);
                        if (i + 1 == mResultsListener.getResultCount())
                        {
                            publishProgress(mLineLayout);
                        }
                        
                    }
                    // i advances here for both branches, as the for header has no update step.
                    i++;
                }
            }catch (NullPointerException e)
            {
            }
            return null;
        }

        /**
         * Runs on the UI thread for each published row. Removing r before posting it again leaves
         * at most one pending run, which then adds all rows collected so far.
         */
        @Override
        protected void onProgressUpdate(LinearLayout... values)
        {
            Log.d("add", "UI onProgressUpdate " + mLogID++);
            mLs.add(values[0]);
            mHandler.removeCallbacks(r);
            mHandler.post(r);
            super.onProgressUpdate(values);
        }
    }
    /**
     * Not read or written by any code in this class.
     */
    private int loadCount = 0;
	/**
	 * Message 0 resumes timed layout from mCount; message 1 adds the row it carries to the
	 * container. It returns false in every case.
	 */
	@Override
	public boolean handleMessage(Message msg) 
	{
	    boolean ret = false;
		switch (msg.what) 
		{
		case 0:
		    Log.d("SendEndDelay", "Time=" + System.currentTimeMillis());
			showAll(mCount , true);
			break;
		case 1:
		    Log.d("SendEnd", "Time=" + System.currentTimeMillis());
			
			if(msg.obj != null)
			{
				LinearLayout mLineLayout = (LinearLayout)msg.obj;
				mLineCandidate.addView(mLineLayout);
			}
			break;
		}
		return ret;
	}
	
	/**
	 * Reports whether any direct child of the given parent is selected; any parent that is not a
	 * LinearLayout yields false.
	 */
	public boolean isLayoutChildrenSeleted(ViewParent v){
	    if(v instanceof LinearLayout){
	        for (int i = 0; i < ((LinearLayout) v).getChildCount(); i++) {
	            if (((LinearLayout) v).getChildAt(i).isSelected()) {
	                return true;
	            } 
            } 
        }
	    return false;
	}
	/**
	 * Labels each child of a row "1.", "2.", and so on, or clears the labels, with the same colour
	 * and position either way. Every child must be a SoftKeyT9Button or the cast fails. It returns
	 * false on both paths.
	 */
	public boolean enableSetFootString(ViewParent v,boolean show){
	    if(v instanceof LinearLayout){
            for (int i = 0; i < ((LinearLayout) v).getChildCount(); i++) {
                if (show) {
                    ((SoftKeyT9Button)((LinearLayout) v).getChildAt(i)).setFootString("" + (i + 1) + ".")
                    .setFootStringColor(0xFFFFFFFF).setPositionAbs(20, 45);
                }else{
                    ((SoftKeyT9Button)((LinearLayout) v).getChildAt(i)).setFootString("")
                    .setFootStringColor(0xFFFFFFFF).setPositionAbs(20, 45);
                }
            }
            return false;
        }
	    return false;
	}
	/**
	 * Moving a pointer over a button makes it the highlighted one through changeFocus, so pointer
	 * and D-pad share one selection. Returning false leaves the hover event unconsumed.
	 */
	private View.OnHoverListener mOnHoverListener = new View.OnHoverListener() {
        
        @Override
        public boolean onHover(View v, MotionEvent event) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_HOVER_ENTER:
                v.setSelected(true);
                if(mCurFocus != v){
                    changeFocus(v);
                }
                break;
            case MotionEvent.ACTION_HOVER_EXIT:
                v.setSelected(false);
                break;
            }
            return false;
        }
    };
}
