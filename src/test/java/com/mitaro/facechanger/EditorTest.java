package com.mitaro.facechanger;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;

import com.mitaro.common.General;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {
	private MainActivity editor;
	private RelativeLayout canvas;

	@Before
	public void setUp() throws Exception {
		Host.start();
		editor = Host.editor(Host.picture("photo.png", Color.RED)).get();
		canvas = editor.findViewById(R.id.main_drawing);
	}

	@Test
	public void openShowsThePictureFillingTheCanvas() {
		assertEquals(3, canvas.getChildCount());
		assertTrue(canvas.getChildAt(0) instanceof SampleView);
		Bitmap shown = new General(editor).draw(canvas.getChildAt(0));
		assertEquals(Color.RED, shown.getPixel(2, 2));
		assertEquals(Color.RED, shown.getPixel(canvas.getWidth() - 2, canvas.getHeight() - 2));
	}
}
