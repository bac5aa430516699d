/*
 * Shows a screen with two buttons that send the volume-up (115) and volume-down (114) key codes
 * through the shared RemoteClient.
 */
package com.obdano.remoteframework;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.obdano.parse.RemoteClient;
import com.obdano.wkdremotemodule.R;

public class MainActivity extends Activity {

    private Button mBtnUpVol;
    private Button mBtnDownVol;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must run after setContentView, because findViewById searches the layout just set. Before
        // that the buttons would be null and setOnClickListener would throw.
        initView();
        // Creates the shared RemoteClient the buttons depend on; the click handlers call
        // getInstance() without a null check.
        RemoteClient.create(MainActivity.this);
    }

    private void initView() {
        mBtnUpVol = (Button) findViewById(R.id.btn_upvol);
        mBtnDownVol = (Button) findViewById(R.id.btn_downvol);

        mBtnUpVol.setOnClickListener(new UpVolClick());
        mBtnDownVol.setOnClickListener(new DownVolClick());
    }

    private final class UpVolClick implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // An int constant can be assigned to Short because it is a compile-time constant
            // within short range, and it is boxed here.
            Short key = GeneralField.IR_VOL_UP;
            RemoteClient.getInstance().executeIrRemote(key);
        }
    }

    private final class DownVolClick implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            Short key = GeneralField.IR_VOL_DOWN;
            RemoteClient.getInstance().executeIrRemote(key);
        }
    }

}
