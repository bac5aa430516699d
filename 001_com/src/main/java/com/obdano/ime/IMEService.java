package com.obdano.ime;

import android.content.Context;
import android.content.IntentFilter;
import android.inputmethodservice.InputMethodService;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import unnamed.DebugSettings;
import unnamed.StringReceiver;

public class IMEService extends InputMethodService {
    StringReceiver stringReceiver;
    private InputMethodManager inputMethodManager;
    private String inputMethodAction = "com.obdano.multiscreen.tv.InputMethod";
    private String kkInputMethodComponent = "com.selnolix.kkmultiscreen/com.selnolix.StringInput.IMEService";
    private DebugSettings config;
    private String currentInputMethodId;
    private InputMethodSubtype currentSubtype;
    public static InputMethodService instance = null;

    private StringBuilder pendingText = new StringBuilder();

    public static StringBuilder getPendingText (IMEService us) {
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
     * Register a broadcast receiver for handling the strings sent to this input method.
     */
    public void regiseterStringReceiver() {
        stringReceiver = new StringReceiver(this, null);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(inputMethodAction);
        registerReceiver(stringReceiver, intentFilter);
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
        pendingText.setLength(0);
    }

    @Override
    public void onFinishInput() {
        Log.i("wkd_remote_imeservice", "___________onFinishInput");
        pendingText.setLength(0);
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
            inputConnection.commitText(pendingText, pendingText.length());
            pendingText.setLength(0);
        }
    }

    public void onText(CharSequence text) {
        Log.d("wkd_remote_imeservice", "onText("+text+")");
        InputConnection inputConnection = getCurrentInputConnection();
        if (inputConnection == null) return;
        inputConnection.beginBatchEdit();
        if (pendingText.length() > 0) {
            commitTypedText(inputConnection);
        }
        inputConnection.commitText(text, 0);
        inputConnection.endBatchEdit();
    }

    @Override
    public boolean onEvaluateInputViewShown() {
        return false;
    }
}
