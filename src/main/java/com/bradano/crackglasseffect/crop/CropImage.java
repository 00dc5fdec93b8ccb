package com.bradano.crackglasseffect.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import com.bradano.crackglasseffect.R;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops the picture at "image-path" to a box of ratio aspectX:aspectY that the user moves and
 * resizes. Save writes the box, scaled to outputX x outputY, back to the same file as a JPEG and
 * returns RESULT_OK; Cancel and Back return RESULT_CANCELED and leave the file as it was.
 */
public class CropImage extends Activity {
	private String path;
	private Bitmap bitmap;
	private CropImageView cropView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_image);
		Intent in = getIntent();
		path = in.getStringExtra("image-path");
		bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			finish();
			return;
		}
		cropView = (CropImageView) findViewById(R.id.cropView);
		cropView.setImage(bitmap, in.getIntExtra("aspectX", 1), in.getIntExtra("aspectY", 1));

		findViewById(R.id.saveCropBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveCrop();
			}
		});
		findViewById(R.id.cancelCropBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	private void saveCrop() {
		Rect box = cropView.getCropRect();
		int w = getIntent().getIntExtra("outputX", box.width());
		int h = getIntent().getIntExtra("outputY", box.height());
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		new Canvas(out).drawBitmap(bitmap, box, new Rect(0, 0, w, h), new Paint(Paint.FILTER_BITMAP_FLAG));
		try (FileOutputStream fo = new FileOutputStream(path)) {
			if (out.compress(Bitmap.CompressFormat.JPEG, 100, fo))
				setResult(RESULT_OK);
		} catch (IOException e) {
			e.printStackTrace();
		}
		out.recycle();
		finish();
	}
}
