/*
 * Drives IMEService as a real input method against an EditText in Robolectric. start binds a fresh
 * editor of the given input type, keys sends down and up pairs, and idle advances the main looper
 * 300 ms after each step so posted work and dialogs settle. The keyboard and candidate bar live in
 * the latest shown dialog, which the tests search by id and tag. The cases cover pinyin and 12-key
 * input, predictions, the symbol popup, the all-candidates view, and text a phone sends through
 * RemoteMsgHandler.
 */
package com.obdano.ime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.Button;
import android.widget.EditText;

import com.iflytek.inputmethod.business.inputdecode.impl.keystoke.impl.KeyInputCore;
import com.obdano.multiscreen.tv.R;
import com.ixravik.packethandle.RemoteMsgHandler;
import com.obdano.remoteframework.InputDevWirter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import obdano.network.protocol.RemoteControlInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Every test runs on a 1280 by 720 dp landscape screen; the 12-key tests add their qualifier on
 * top.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class IMEServiceTest {

	/**
	 * Both fields are replaced on each start, so a test can call start again for another input
	 * type.
	 */
	private IMEService ime;
	private EditText edit;

	/**
	 * onCreateInputConnection fills the EditorInfo before it goes to startInput, so the input
	 * method sees the editor's input type.
	 */
	private void start(int inputType) {
		edit = new EditText(RuntimeEnvironment.getApplication());
		edit.setInputType(inputType);
		EditorInfo ei = new EditorInfo();
		ime = Robolectric.buildService(IMEService.class).create().get();
		((InputMethod) ime.onCreateInputMethodInterface()).startInput(edit.onCreateInputConnection(ei), ei);
		idle();
	}

	/**
	 * Idles after each down and up pair, so each press settles before the next.
	 */
	private void keys(int... codes) {
		for (int code : codes) {
			ime.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
			ime.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
			idle();
		}
	}

	private static void idle() {
		// Runs tasks due within 300 ms of looper time; no real time passes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	private static Button candidate(String text) {
		// Searches only direct children of the candidate bar and matches the button text exactly.
		ViewGroup bar = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.main_candidates);
		for (int i = 0; i < bar.getChildCount(); i++) {
			View v = bar.getChildAt(i);
			if (v instanceof Button && text.equals(((Button) v).getText().toString()))
				return (Button) v;
		}
		throw new AssertionError(text + " is no candidate");
	}

	@Test
	public void pinyinLettersOfferAndCommitWords() {
		start(InputType.TYPE_CLASS_TEXT);
		keys(KeyEvent.KEYCODE_N, KeyEvent.KEYCODE_I);
		// The raw letters stay in the editor until a candidate is clicked, which replaces them
		// with the word.
		assertEquals("ni", edit.getText().toString());
		candidate("你").performClick();
		idle();
		assertEquals("你", edit.getText().toString());
	}

	@Test
	public void t9PinyinEnglishNumbersAndDelete() {
		// The +12key qualifier selects the 12-key keyboard configuration, under which the digits 6
		// and 4 are expected to spell ni.
		RuntimeEnvironment.setQualifiers("+12key");
		start(InputType.TYPE_CLASS_TEXT);
		keys(KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_4);
		assertEquals("ni", edit.getText().toString());
		candidate("你").performClick();
		idle();
		assertEquals("你", edit.getText().toString());

		// With URI input the letters go in directly and DEL removes the last one.
		start(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
		keys(KeyEvent.KEYCODE_O, KeyEvent.KEYCODE_K, KeyEvent.KEYCODE_DEL);
		assertEquals("o", edit.getText().toString());

		// The number pad takes hardware digits and its on-screen key tagged +7 alike.
		start(InputType.TYPE_CLASS_NUMBER);
		keys(KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_5);
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("+7").performClick();
		assertEquals("257", edit.getText().toString());
	}

	@Test
	public void t9DigitsAfterAPickStartTheNextWord() {
		RuntimeEnvironment.setQualifiers("+12key");
		// Prediction is switched off first, so no predicted word follows the pick.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("prediction", false).commit();
		start(InputType.TYPE_CLASS_TEXT);
		View keyboard = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// Selects the T9 style, then taps the soft keys tagged ?6 and ?4.
		keyboard.findViewById(R.id.style_button_t9).performClick();
		keyboard.findViewWithTag("?6").performClick();
		keyboard.findViewWithTag("?4").performClick();
		idle();
		// Expects 你 already committed and the following digits to start a new word shown as wo,
		// with 我 in the bar.
		keys(KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_6);
		assertEquals("你wo", edit.getText().toString());
		candidate("我");
	}

	@Test
	public void predictionsFollowAPickWhileTheSettingIsOn() {
		start(InputType.TYPE_CLASS_TEXT);
		keys(KeyEvent.KEYCODE_N, KeyEvent.KEYCODE_I);
		candidate("你").performClick();
		idle();
		// With prediction on, picking 你 is expected to bring 们 into the bar.
		candidate("们").performClick();
		idle();
		assertEquals("你们", edit.getText().toString());
	}

	@Test
	public void padShownAgainAfterRemoteTypingAnswersClicks() {
		start(InputType.TYPE_CLASS_NUMBER);
		keys(KeyEvent.KEYCODE_5);
		// Restarting input on the same editor must leave the pad answering clicks, so 5 then +7
		// gives 57.
		EditorInfo ei = new EditorInfo();
		((InputMethod) ime.onCreateInputMethodInterface()).restartInput(edit.onCreateInputConnection(ei), ei);
		idle();
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("+7").performClick();
		assertEquals("57", edit.getText().toString());
	}

	@Test
	public void moreKeyOpensTheSymbolPopup() {
		start(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		Dialog keyboard = ShadowDialog.getLatestDialog();
		// The action key on a multi-line field must open a second dialog that is showing.
		keyboard.findViewById(R.id.main_key_action).performClick();
		idle();
		assertTrue(ShadowDialog.getLatestDialog() != keyboard && ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void symbolPopupCommitsTheSymbolPicked() {
		start(InputType.TYPE_CLASS_TEXT);
		Dialog keyboard = ShadowDialog.getLatestDialog();
		keyboard.findViewById(R.id.main_key_symbol).performClick();
		idle();
		// MENU after the symbol key brings up the symbol popup; DPAD_DOWN then ENTER is expected
		// to commit ，.
		keys(KeyEvent.KEYCODE_MENU);
		assertTrue(ShadowDialog.getLatestDialog() != keyboard && ShadowDialog.getLatestDialog().isShowing());
		keys(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_ENTER);
		assertEquals("，", edit.getText().toString());
	}

	@Test
	public void phoneTextIsCommittedInOrderAndTheDeleteKeyRemovesOne() throws Exception {
		if (InputDevWirter.getInstance() != null)
			InputDevWirter.getInstance().closeInstance();
		start(InputType.TYPE_CLASS_TEXT);
		RemoteMsgHandler handler = RemoteMsgHandler.getInstance(RuntimeEnvironment.getApplication());
		// The & must stay literal, and the two texts must appear in the order sent.
		handler.onHandler(1, text(0, "a&b"));
		handler.onHandler(1, text(0, "cd"));
		waitFor("a&bcd");
		// Key 0x000e with empty text is expected to remove exactly one character.
		handler.onHandler(1, text(0x000e, ""));
		waitFor("a&bc");
	}

	@Test
	public void phoneTextReachesNoOtherAppAndNoOtherAppTypes() throws Exception {
		if (InputDevWirter.getInstance() != null)
			InputDevWirter.getInstance().closeInstance();
		start(InputType.TYPE_CLASS_TEXT);
		PackageInfo info = new PackageInfo();
		info.packageName = "com.example.other";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		// Installs a second package so that a context of another app can be created.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		Context other = RuntimeEnvironment.getApplication().createPackageContext(info.packageName, 0);
		// The other app broadcasts x before any phone text; waitFor later demands exactly ab, so x
		// must not have been typed.
		other.sendBroadcast(new Intent("com.obdano.multiscreen.tv.InputMethod").putExtra("type", 0)
				.putExtra("result", "x"));
		final List<String> heard = new ArrayList<String>();
		// Registered after its own broadcast, so the list holds only what the phone text sends
		// out, which must be nothing.
		other.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				heard.add(intent.getStringExtra("result"));
			}
		}, new IntentFilter("com.obdano.multiscreen.tv.InputMethod"));
		RemoteMsgHandler.getInstance(RuntimeEnvironment.getApplication()).onHandler(1, text(0, "ab"));
		waitFor("ab");
		assertEquals("[]", heard.toString());
	}

	@Test
	public void symbolComposingIsCommittedOnce() {
		start(InputType.TYPE_CLASS_TEXT);
		// A symbol followed by a letter must leave the symbol in the editor once, not twice.
		ime.onViewType('\'');
		idle();
		ime.onViewType('n');
		idle();
		assertEquals("'n", edit.getText().toString());
	}

	@Test
	public void upIntoARebuiltBarTakesItsFirstCandidate() {
		start(InputType.TYPE_CLASS_TEXT);
		View keyboard = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// Taps n, i, h on the soft keyboard; the later DEL drops the h, so the bar is rebuilt for
		// ni.
		keyboard.findViewWithTag("n").performClick();
		keyboard.findViewWithTag("i").performClick();
		keyboard.findViewWithTag("h").performClick();
		idle();
		// UP from below the rebuilt bar is expected to land on its first candidate, which ENTER
		// commits as 你.
		keys(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_DPAD_DOWN,
				KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_ENTER);
		assertEquals("你", edit.getText().toString());
	}

	@Test
	public void allCandidatesPastFourRowsLeaveNoneOut() throws Exception {
		start(InputType.TYPE_CLASS_TEXT);
		// MENU after one letter opens the view of all candidates.
		keys(KeyEvent.KEYCODE_N, KeyEvent.KEYCODE_MENU);
		View all = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// The decoder's own candidate count is the number of buttons the view must end up showing.
		int count = KeyInputCore.getInstance(null).getCandidateWordsCount(false);
		int shown = 0;
		// Buttons may arrive over time, so this polls up to 250 times with 20 ms of real sleep and
		// a looper idle, counting SoftKeyT9Button views afresh each round.
		for (int i = 0; i < 250 && shown < count; i++) {
			Thread.sleep(20);
			idle();
			shown = 0;
			for (View v : ClickableFinder.getClickables(all))
				shown += v instanceof SoftKeyT9Button ? 1 : 0;
		}
		// Requiring over 60 words keeps the case past four rows that the test name states.
		assertTrue(count > 60);
		assertEquals(count, shown);
	}

	private static RemoteControlInfo text(int key, String text) {
		// Command 4106 carries the key and, in its key name, the text.
		RemoteControlInfo info = new RemoteControlInfo();
		info.setCmd(4106);
		info.setRemotekey(key);
		info.setRemoteKeyName(text);
		return info;
	}

	private void waitFor(String text) throws InterruptedException {
		// Tries up to 100 rounds of 20 ms real sleep plus a looper idle, then fails with the last
		// text seen.
		for (int i = 0; i < 100 && !text.equals(edit.getText().toString()); i++) {
			Thread.sleep(20);
			idle();
		}
		assertEquals(text, edit.getText().toString());
	}
}
