/*
 * Runs the input method service. It shows its own keyboard window in place of the framework's
 * input view and routes the view's callbacks to the active typing method, or to the prediction
 * method while predictions are shown. Text reaches the focused editor through the current
 * InputConnection, whether it comes from those methods or from broadcasts caught by a
 * permission-guarded receiver. Hardware keys go to the keyboard while it is visible, with repeated
 * keypad digits counted as multi-tap presses. onCreate must run first, since it builds the methods
 * and registers the receiver that onDestroy unregisters.
 */
package com.obdano.ime;

import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.inputmethodservice.InputMethodService;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import com.obdano.ime.method.MethodEnglish;
import com.obdano.ime.method.MethodNum;
import com.obdano.ime.method.MethodPinyin;
import com.obdano.ime.method.MethodPredict;
import com.obdano.multiscreen.tv.R;

/**
 * The TV's input method: the on-screen keyboard (InputMethodView) with its pinyin, English and
 * number methods, and the receiver of the phone's text.
 */
public class IMEService extends InputMethodService implements InputListener,
        MethodListener.CommitListener {

    /** Where the keys come from, after the device's configuration. */
    public enum KeyboardMode {
        VIRTUAL_KEYS, PHYSICAL_KEYBOARD, PHYSICAL_KEYPAD
    }

    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    StringReceiver stringReceiver;
    private InputMethodManager inputMethodManager;
    private String inputMethodAction = "com.obdano.multiscreen.tv.InputMethod";
    private String inputMethodPermission = "com.obdano.multiscreen.tv.permission.INPUT_TEXT";
    private String kkInputMethodComponent = "com.selnolix.kkmultiscreen/com.selnolix.StringInput.IMEService";
    private DebugSettings config;
    private String currentInputMethodId;
    private InputMethodSubtype currentSubtype;
    /**
     * Set to the running service in onCreate.
     */
    public static InputMethodService instance = null;

    /**
     * Text buffered but not yet sent to the editor; it is cleared at the start and end of every
     * input session.
     */
    private StringBuilder pendingText = new StringBuilder();

    private InputMethodView mInputView;
    /** Pinyin, English and number, by the numbers of onViewChangeMethod. */
    private MethodType[] mMethods;
    /**
     * The active typing method, one of mMethods; it starts as pinyin.
     */
    private MethodType mMethod;
    /** Offers the words that may follow a commit; picks, action and delete go to it while it does. */
    private MethodPredict mPredict;
    /**
     * True while mPredict's words are shown; set by onMethodUpdate from the action label.
     */
    private boolean mPredicting;
    private EditorInfo mEditorInfo;
    /**
     * mLastKeyCode and mLastKeyTime track the previous key press for multi-tap counting.
     * mConsumedKeyCode is the key whose down event the keyboard took, so its up event is swallowed
     * as well.
     */
    private int mLastKeyCode, mKeyCount, mConsumedKeyCode;
    private long mLastKeyTime;

    public static StringBuilder getPendingText (IMEService us) {
        // Returns the live buffer itself, so changes made by the caller affect what
        // commitTypedText later sends.
        return us.pendingText;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        config = DebugSettings.getInstance();
        if (config.needDebug()) {
            Log.d("wkd_remote_imeservice", "IMEService.onCreate()\t onCreate.");
        }

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        currentSubtype = inputMethodManager.getCurrentInputMethodSubtype();
        Log.i("wkd_remote_imeservice", "IMEService.onCreate()\t  current IMid:: " + currentInputMethodId);

                onCreateInputMethodInterface().hideSoftInput(0, null);
        regiseterStringReceiver();
        instance = this;
        // The order of this array fixes the method indices used by onViewChangeMethod and
        // isPinyinMethod.
        mMethods = new MethodType[] {new MethodPinyin(this, this), new MethodEnglish(this, this),
                new MethodNum(this, this)};
        mMethod = mMethods[0];
        mPredict = new MethodPredict(this, this);
    }

    public static void reset(IMEService us) {
        us.clearState();
    }
    private void clearState() {

    }

    @Override
    public void onDestroy() {
        Log.d("wkd_remote_imeservice", "IMEService.onDestroy()");
        unregisterReceiver(stringReceiver);
        super.onDestroy();
    }


    /**
     * Register a broadcast receiver for handling the strings sent to this input method; only
     * senders holding the app's signature permission reach it.
     */
    public void regiseterStringReceiver() {
        stringReceiver = new StringReceiver(this, null);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(inputMethodAction);
        // Passing the permission means the system delivers only broadcasts from senders that hold
        // it.
        registerReceiver(stringReceiver, intentFilter, inputMethodPermission, null);
    }

    @Override
    public void onInitializeInterface() {
        Log.i("wkd_remote_imeservice", "___________onInitializeInterface");
    }

    @Override
    public View onCreateInputView() {
        Log.i("wkd_remote_imeservice", "___________onCreateInputView");
        return null;
    }

    @Override
    public View onCreateCandidatesView() {
        Log.i("wkd_remote_imeservice", "___________onCreateCandidatesView");
        return null;
    }


    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        Log.i("wkd_remote_imeservice", "___________onStartInput");
        super.onStartInput(attribute, restarting);
        // Drops any text buffered from the previous editor so it cannot leak into this one.
        pendingText.setLength(0);
        mEditorInfo = attribute;
        // The keyboard is a window of its own, so it is shown here: onStartInputView never runs
        // while onEvaluateInputViewShown is false.
        if (attribute.inputType != InputType.TYPE_NULL) {
            if (mInputView == null) {
                // Created once, using this service's window token so the keyboard can attach its
                // own window.
                mInputView = new InputMethodView(this, this, getWindow().getWindow().getAttributes().token);
            }
            // Editors whose inputType is TYPE_NULL get no keyboard, and the method keeps its
            // state.
            mInputView.show(attribute, true);
            mMethod.resetByStart();
        }
    }

    @Override
    public void onFinishInput() {
        Log.i("wkd_remote_imeservice", "___________onFinishInput");
        pendingText.setLength(0);
        // Hides the keyboard only if it was shown.
        if (mInputView != null && mInputView.isVisible()) {
            mInputView.hide();
        }
        super.onFinishInput();
    }


    @Override
    public void onUnbindInput() {
        clearState();
    }

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        super.onStartInputView(info, restarting);
        Log.i("wkd_remote_imeservice", "___________onStartInputView, "
                + inputMethodManager.getCurrentInputMethodSubtype());
    }

    @Override
    public void onCurrentInputMethodSubtypeChanged ( InputMethodSubtype newSubtype){
        Log.i("wkd_remote_imeservice","___________onCurrentInputMethodSubtypeChanged("
             + newSubtype + ")");
    }


    public static void commitTyped(IMEService us, InputConnection inputConnection) {
        us.commitTypedText(inputConnection);
    }

    private void commitTypedText(InputConnection inputConnection) {
        Log.i("wkd_remote_imeservice", "___________commitTyped");
         if (pendingText.length() > 0) {
            // Passing the length as the cursor position puts the cursor after the committed text.
            // The buffer is then cleared so the same text is not committed twice.
            inputConnection.commitText(pendingText, pendingText.length());
            pendingText.setLength(0);
        }
    }

    public void onText(CharSequence text) {
        Log.d("wkd_remote_imeservice", "onText("+text+")");
        InputConnection inputConnection = getCurrentInputConnection();
        // With no editor bound, the text is dropped.
        if (inputConnection == null) return;
        // The batch edit makes flushing the buffered text and committing the new text reach the
        // editor as one change. The buffer goes first so the order of the text is kept.
        inputConnection.beginBatchEdit();
        if (pendingText.length() > 0) {
            commitTypedText(inputConnection);
        }
        inputConnection.commitText(text, 1);
        inputConnection.endBatchEdit();
    }

    @Override
    public boolean onEvaluateInputViewShown() {
        // Returning false keeps the framework's input view hidden; the keyboard is shown instead
        // from onStartInput.
        return false;
    }

    /**
     * While the keyboard is shown it takes the keys; on a keypad, a digit pressed again within a
     * second is a multi-tap press.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mInputView != null && mInputView.isVisible()) {
            long now = event.getEventTime();
            boolean digit = keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9;
            // Multi-tap counts only on a 12-key keypad, for the same digit, within 1000 ms of the
            // previous press. Because the time is updated on every press, the window runs from the
            // last press. Traced: digit 2 at 0 ms gives count 0 and sendKey; again at 400 ms gives
            // count 1 and sendMultKey; again at 1500 ms resets to 0.
            if (digit && keyCode == mLastKeyCode && now - mLastKeyTime < 1000
                    && getKeyboardMode() == KeyboardMode.PHYSICAL_KEYPAD) {
                mKeyCount++;
            } else {
                mKeyCount = 0;
            }
            mLastKeyCode = keyCode;
            mLastKeyTime = now;
            boolean handled = mKeyCount > 0 ? mInputView.sendMultKey(keyCode, mKeyCount, event)
                    : mInputView.sendKey(keyCode, event);
            if (handled) {
                mConsumedKeyCode = keyCode;
                return true;
            }
        }
        // A down event not taken by the keyboard clears the record, so its up event goes to the
        // framework.
        mConsumedKeyCode = 0;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Swallows the up event of a down the keyboard consumed, so the editor never sees an up
        // without its down.
        if (keyCode == mConsumedKeyCode) {
            mConsumedKeyCode = 0;
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    public void simulateKey(int keyCode) {
        sendDownUpKeyEvents(keyCode);
    }

    public KeyboardMode getKeyboardMode() {
        switch (getResources().getConfiguration().keyboard) {
            case Configuration.KEYBOARD_QWERTY:
                return KeyboardMode.PHYSICAL_KEYBOARD;
            case Configuration.KEYBOARD_12KEY:
                return KeyboardMode.PHYSICAL_KEYPAD;
            default:
                return KeyboardMode.VIRTUAL_KEYS;
        }
    }

    /** The action key's label when nothing is composed: "more" symbols, or the editor's action. */
    private String defaultActionLabel() {
        // The editor's own label wins. Next comes the OK label when the editor has an action, and
        // otherwise the "more" label.
        if (mEditorInfo != null && mEditorInfo.actionLabel != null) {
            return mEditorInfo.actionLabel.toString();
        }
        if (editorAction() != EditorInfo.IME_ACTION_NONE) {
            return getString(R.string.label_action_key_ok);
        }
        return getString(R.string.label_action_key_more);
    }

    private int editorAction() {
        // IME_FLAG_NO_ENTER_ACTION, a missing editor and IME_ACTION_UNSPECIFIED all count as no
        // action. Traced: imeOptions set to IME_ACTION_SEARCH alone gives SEARCH; with the flag
        // also set it gives IME_ACTION_NONE.
        if (mEditorInfo == null || (mEditorInfo.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            return EditorInfo.IME_ACTION_NONE;
        }
        int action = mEditorInfo.imeOptions & EditorInfo.IME_MASK_ACTION;
        return action == EditorInfo.IME_ACTION_UNSPECIFIED ? EditorInfo.IME_ACTION_NONE : action;
    }

    @Override
    public void onViewChange(boolean showSkb) {
        Log.i("wkd_remote_imeservice", "onViewChange " + showSkb);
    }

    @Override
    public void onViewDelete() {
        // The prediction or typing method gets the first chance. Only when it reports nothing to
        // delete is one character before the cursor removed.
        if (!(mPredicting ? mPredict : mMethod).doDelete()) {
            InputConnection ic = getCurrentInputConnection();
            if (ic != null) {
                ic.deleteSurroundingText(1, 0);
            }
        }
    }

    @Override
    public void onViewReset() {
        mMethod.reset();
    }

    @Override
    public void onViewCancel() {
        // Closes the keyboard window, then asks the framework to hide the input method too. It
        // relies on mInputView already existing.
        mInputView.hide();
        requestHideSelf(0);
    }

    @Override
    public void onViewInput(String text) {
        // The method's own action runs first, and its result is ignored; then the text is
        // committed directly.
        mMethod.doAction();
        commit(text);
    }

    @Override
    public void onViewMetaed() {
        InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            // Clears shift, alt and sym meta states in the editor.
            ic.clearMetaKeyStates(KeyEvent.META_SHIFT_ON | KeyEvent.META_ALT_ON | KeyEvent.META_SYM_ON);
        }
    }

    @Override
    public void onViewMulType(char key, int count) {
        mMethod.doMulType(key, count);
    }

    @Override
    public void onViewType(char key) {
        mMethod.doType(key);
    }

    @Override
    public void onViewSendKey(int keyCode) {
        sendDownUpKeyEvents(keyCode);
    }

    @Override
    public void onViewSelect(int index) {
        (mPredicting ? mPredict : mMethod).doSelect(index < 0 ? 0 : index);
    }

    @Override
    public void onViewCommitText(String text) {
        onViewInput(text);
    }

    @Override
    public boolean isPinyinMethod() {
        return mMethod == mMethods[0];
    }

    @Override
    public void onViewChangeMethod(int method) {
        // The index must be 0, 1 or 2; any other value throws ArrayIndexOutOfBoundsException. The
        // new method starts from a fresh state.
        mMethod = mMethods[method];
        mMethod.resetByStart();
    }

    @Override
    public void onViewAction() {
        // If the method does not handle the action, the editor's action is performed when there is
        // one and an InputConnection exists. Otherwise an Enter key press and release is sent.
        if (!(mPredicting ? mPredict : mMethod).doAction()) {
            InputConnection ic = getCurrentInputConnection();
            if (editorAction() != EditorInfo.IME_ACTION_NONE && ic != null) {
                ic.performEditorAction(editorAction());
            } else {
                simulateKey(KeyEvent.KEYCODE_ENTER);
            }
        }
    }

    @Override
    public void onMethodUpdate(MethodListener.ResultsListener results, String actionLabel) {
        // Only the predictions come with the stop label.
        mPredicting = getString(R.string.label_action_key_stop).equals(actionLabel);
        // A null label falls back to defaultActionLabel. A null label also never equals the stop
        // label, so it ends predicting.
        if (mInputView != null) {
            mInputView.update(results, actionLabel != null ? actionLabel : defaultActionLabel(), true);
        }
    }

    @Override
    public void onMethodCommitText(String text) {
        commit(text);
        // Prediction is on unless the preference is set to false, since it defaults to true when
        // unset. When on, each committed text is handed to mPredict to offer the words that may
        // follow it.
        if (PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean(getString(R.string.setting_prediction_key), true)) {
            mPredict.doInput(text);
        }
    }

    private void commit(String text) {
        InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            // The cursor position 1 leaves the cursor just after the text. Without an editor the
            // text is dropped.
            ic.commitText(text, 1);
        }
    }

    @Override
    public void onMethodComposingUpdate(String text) {
        InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            // Replaces the current composing region and leaves the cursor after it.
            ic.setComposingText(text, 1);
        }
    }
}
