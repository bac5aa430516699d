package com.selnolix.mediaSharePlayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.selnolix.mediaSharePlayer.common.customview.TouchImageView;
import com.selnolix.mediaSharePlayer.playerinterface.PlayerInterface;
import com.selnolix.mediaSharePlayer.playerinterface.PlayerInterface.MediaType;
import com.selnolix.mediaSharePlayer.playerinterface.PlayerInterface.PlayCMD;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImagePlayerTest extends PlayerTestSupport {

	private void send(PlayCMD c, String url) {
		PlayerInterface.mInstance.sendData(cmd(MediaType.MEDIA_TYPE_IMAGE, c, url, 0));
	}

	@Test
	public void pushedImageIsDownloadedShownTurnedAndClosed() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", png);
		String url = serve("/pics/test.png", png.toByteArray());
		send(PlayCMD.PLAY_CMD_PLAY, url);
		Intent intent = shadowOf(mApp).getNextStartedActivity();
		assertEquals(ImagePlayerActivity.class.getName(), intent.getComponent().getClassName());
		ImagePlayerActivity act = Robolectric.buildActivity(ImagePlayerActivity.class, intent).setup().get();
		waitFor("PLAY_STATE_STOP 0/0 " + url);
		assertArrayEquals(png.toByteArray(), Files.readAllBytes(new File(mApp.getFilesDir(), "test.png").toPath()));
		assertEquals("test.png", ((TextView) act.findViewById(R.id.image_name)).getText().toString());

		Field shown = TouchImageView.class.getDeclaredField("matrix");
		shown.setAccessible(true);
		float[] before = new float[9], after = new float[9];
		((Matrix) shown.get(act.findViewById(R.id.imageView))).getValues(before);
		send(PlayCMD.PLAY_CMD_ROTATE_LEFT, "");
		send(PlayCMD.PLAY_CMD_ZOOM_IN, "");
		shadowOf(Looper.getMainLooper()).idle();
		((Matrix) shown.get(act.findViewById(R.id.imageView))).getValues(after);
		assertEquals(0, before[Matrix.MSKEW_X], 1e-4);
		assertEquals(before[Matrix.MSCALE_X] * 1.25f, after[Matrix.MSKEW_X], 1e-3);

		send(PlayCMD.PLAY_CMD_EXIT, "");
		waitFor("PLAY_STATE_EXIT 0/0 " + url);
		assertTrue(act.isFinishing());
	}

	@Test
	public void unreachableImageShowsTheErrorAndCommandsOpenNoPlayer() throws Exception {
		send(PlayCMD.PLAY_CMD_STOP, "");
		assertNull(shadowOf(mApp).getNextStartedActivity());

		String url = "http://127.0.0.1:1/pics/none.png";
		send(PlayCMD.PLAY_CMD_PLAY, url);
		ImagePlayerActivity act = Robolectric.buildActivity(ImagePlayerActivity.class,
				shadowOf(mApp).getNextStartedActivity()).setup().get();
		waitFor("PLAY_STATE_ERROR 0/0 " + url);
		assertEquals(View.VISIBLE, act.findViewById(R.id.download_fail).getVisibility());
	}
}
