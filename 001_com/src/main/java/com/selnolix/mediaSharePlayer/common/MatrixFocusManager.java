/*
 * Moves a highlight through a grid of views registered row by row, where rows may differ in length
 * and hidden views are skipped. changeFocus is the single place that updates the current position,
 * applying the subclass style hooks and requesting Android focus; horizontal moves scan in reading
 * order and wrap across rows, vertical moves pick the horizontally closest visible view in the
 * next row that has one. addContainerView must be called before setContainershow, which reads the
 * container view.
 */
package com.selnolix.mediaSharePlayer.common;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 *  * 矩阵型布局焦点管理
 */
public class MatrixFocusManager {
    protected static final String TAG = "MatrixFocusManager";
    /**
     * Array indexes into mList of the focused view; null until the first move or setFocus
     * succeeds.
     */
    private MatrixPos mFocusPos = null;
    private View mContainerView;
    private List<View[]> mList = new ArrayList<View[]>();
    private boolean mIsContainerShow;


    /**
     * * 存储容器View以便获取注册矩阵的容器状态
     * * @param v 容器View，该View的visible与invisible通过setContainershow()设置
     */
    public void addContainerView(View v) {
        mContainerView = v;
    }

    /**
     * * 决定容器布局是否可见
     * * @param bShow
     */
    public void setContainershow(boolean bShow) {
        mIsContainerShow = bShow;
        mContainerView.setVisibility(mIsContainerShow ? View.VISIBLE : View.INVISIBLE);

        if (mIsContainerShow) {
            // Showing moves focus to the first visible view of the first row that has one, if any;
            // hiding leaves the position as it was.
            setFocus(0, 0);
            onContainerShow();
        } else {
            onContainerHide();
        }
    }

    public void switchContainershow() {
        setContainershow(!mIsContainerShow);
    }

    public boolean isContainerShow() {
        return mIsContainerShow;
    }

    /**
     * * 添加一行矩阵布局到list中
     * *
     * * @param v 可变参数列表，可传入行列中的View
     */
    public void addARowViews(View... v) {
        mList.add(v);
    }

    /**
     * * 水平方向移动焦点
     * * @param bRight 是否向右移动
     */

    public void moveFocusH(boolean bRight) {
        // The first move only places focus and does not step.
        if (mFocusPos == null) {
            setFocus(0, 0);
            return;
        }

        MatrixPos pos = null;

        if (bRight) {
            pos = findRightVisibleView();
        } else {
            pos = findLeftVisibleView();
        }

        if (pos != null) {
            changeFocus(pos);
        }
    }

    /**
     * * 垂直方向移动焦点
     * *
     * * @param bDown 是否向下移动
     */

    public void moveFocusV(boolean bDown) {
        if (mFocusPos == null) {
            setFocus(0, 0);
            return;
        }

        MatrixPos pos = null;

        if (bDown) {
            pos = findDownVisibleView();
        } else {
            pos = findUpVisibleView();
        }

        if (pos != null) {
            changeFocus(pos);
        }

    }

    /**
     * * 设置矩阵某个布局为获取焦点并只焦点状态
     * *
     * * @param row 设定焦点状态的View所在行
     * * @param col 设定焦点状态的View所在列
     */
    public void setFocus(int row, int col) {
        MatrixPos pos = findVisibleView(row, col);
        if (pos != null) {
            changeFocus(pos);
        }
    }

    private void changeFocus(MatrixPos pos) {

        if (mFocusPos != null) {
            // The old view is unstyled before the new one is styled, so only one view carries the
            // focus style.
            setViewNoFucusStyle(mList.get(mFocusPos.row)[mFocusPos.col]);
        }

        setViewFucusStyle(mList.get(pos.row)[pos.col]);
        mFocusPos = pos;
        mList.get(mFocusPos.row)[mFocusPos.col].requestFocus();
    }

    protected void setViewNoFucusStyle(View v) {
        //默认啥也不干
    }

    protected void setViewFucusStyle(View v) {
        //默认啥也不干
    }

    protected void onContainerShow() {
        //默认啥也不干
    }

    protected void onContainerHide() {
        //默认啥也不干
    }

    private MatrixPos findVisibleView(int row, int col) {
        MatrixPos pos = null;
        if (row < 0 || row >= mList.size() || col < 0 || col >= mList.get(row).length) {
            return pos;
        }

        // row and col count visible views only, and rows with none visible are skipped; the result
        // is array indexes. With row 0 = [A hidden, B, C], setFocus(0,1) counts B as 0 and C as 1
        // and returns (0,2). Both loops increment once past the hit, hence i - 1 and j - 1.
        int i = 0;
        int j = 0;
        int r = -1;
        int c = -1;

        for (i = 0; i < mList.size() && r < row; i++) {
            c = -1;
            for (j = 0; j < mList.get(i).length && c < col; j++) {
                if (mList.get(i)[j].getVisibility() == View.VISIBLE) {
                    c++;
                }
            }
            if (c >= 0) {
                r++;
            }

        }

        if (r == row && c == col) {
            pos = new MatrixPos(i - 1, j - 1);
        } else {
            pos = null;
        }

        return pos;
    }

    private MatrixPos findRightVisibleView() {
        int col;

        for (int i = 0; i < mList.size(); i++) {
            // The current row is scanned only right of the focus, then following rows from column
            // 0, wrapping to row 0 after the last; focus (2,1) in three rows tries (2,2) onward,
            // then (0,0).
            int row = (mFocusPos.row + i) % mList.size();
            if (i == 0) {
                col = mFocusPos.col + 1;
            } else {
                col = 0;
            }
            for (; col < mList.get(row).length; col++) {
                if (mList.get(row)[col].getVisibility() == View.VISIBLE) {
                    return new MatrixPos(row, col);
                }
            }
        }

        return null;
    }

    private MatrixPos findLeftVisibleView() {
        int col;

        for (int i = 0; i < mList.size(); i++) {
            // Adding the size keeps the modulo non-negative: with 3 rows and focus row 0, i = 1
            // gives row 2.
            int row = (mList.size() + mFocusPos.row - i) % mList.size();
            if (i == 0) {
                col = mFocusPos.col;
            } else {
                col = mList.get(row).length;
            }
            // Decrementing first starts left of the focus in its own row and at the last column in
            // other rows.
            for (col--; col >= 0 && col < mList.get(row).length; col--) {
                if (mList.get(row)[col].getVisibility() == View.VISIBLE) {
                    return new MatrixPos(row, col);
                }
            }

        }

        return null;

    }

    private MatrixPos findDownVisibleView() {
        MatrixPos pos = null;

        // Starting at 1 skips the focused row, so with a single row vertical moves find nothing.
        for (int i = 1; i < mList.size(); i++) {
            int row = (mFocusPos.row + i) % mList.size();
            int col = findNearestVisibleView(row);
            if (col != -1) {
                pos = new MatrixPos(row, col);
                return pos;
            }
        }
        return pos;
    }

    private MatrixPos findUpVisibleView() {
        MatrixPos pos = null;

        for (int i = 1; i < mList.size(); i++) {
            int row = (mList.size() + mFocusPos.row - i) % mList.size();
            int col = findNearestVisibleView(row);
            if (col != -1) {
                pos = new MatrixPos(row, col);
                return pos;
            }
        }
        return pos;
    }

    private int findNearestVisibleView(int row) {
        int col = -1;
        // x is the horizontal centre of the focused view in pixels.
        int x = mList.get(mFocusPos.row)[mFocusPos.col].getLeft() + mList.get(mFocusPos.row)[mFocusPos.col].getWidth() / 2;
        int xOffset = -1;

        for (int i = 0; i < mList.get(row).length; i++) {
            if (mList.get(row)[i].getVisibility() == View.VISIBLE) {
                if (col == -1) {
                    col = i;
                } else {
                    View v = mList.get(row)[i];
                    // A later view replaces the candidate only when strictly closer, so ties keep
                    // the leftmost; centres 50, 140, 260 against x = 150 pick index 1.
                    if (Math.abs(v.getLeft() + v.getWidth() / 2 - x) < xOffset) {
                        col = i;
                    } else {
                        continue;
                    }
                }
                View v = mList.get(row)[col];
                xOffset = Math.abs(v.getLeft() + v.getWidth() / 2 - x);
            }
        }
        return col;
    }

}
