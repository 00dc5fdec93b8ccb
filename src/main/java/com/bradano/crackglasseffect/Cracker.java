/*
 * Static helpers that load asset thumbnails and render the app's 500x500 images. getListItemAsset
 * turns an asset folder into GridItems named after their files. getCrackBitmap layers the
 * effect-adjusted photo, optional blur, optional shadow and a crack texture. getCrackedBlood
 * stamps blood drop assets at given points onto a base image, optionally with a small text label.
 * Each render draws at the origin of a new SIZE x SIZE canvas, so any part of an input larger than
 * that is cropped.
 */
package com.bradano.crackglasseffect;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class Cracker {
	/**
	 * Side length in pixels of every rendered bitmap; BloodActivity also uses it to bound touches.
	 */
	public static final int SIZE = 500;
	
	/**
	 * Decodes every file in the asset folder into a GridItem whose text is the name with .jpg and
	 * .png removed, for example 03.png becomes 03. An IOException stops the loop and returns the
	 * items loaded so far.
	 */
	public static ArrayList<GridItem> getListItemAsset(Context context,
			String folder) {
		ArrayList<GridItem> list = new ArrayList<GridItem>();
		AssetManager am = context.getResources().getAssets();
		try {
			String[] names = am.list(folder);
			for (int i = 0; i < names.length; i++) {
				GridItem gItem = new GridItem();
				InputStream is = am.open(folder + "/" + names[i]);
				gItem.gbr = BitmapFactory.decodeStream(is);
				is.close();
				gItem.text = names[i].replace(".jpg", "").replace(".png", "");
				list.add(gItem);
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		return list;
	}
	
	public static Bitmap getCrackBitmap(Bitmap photoTarget, 
			CrackComp crackComp, Context context){
		 //init
		Bitmap crackBitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(crackBitmap); 
		
		//photo target blur, brightness(effect)
		Bitmap photoBright = PhotoEffect.
				getPhotoEffect(photoTarget, crackComp.effectPhoto, crackComp.brightness);
		
		Bitmap photoBlur = null;
		// Blur is applied only for values above 1, so 0 and 1 both draw the unblurred photo.
		if (crackComp.blur > 1){
			photoBlur = BitmapEncoder.blurFast(photoBright, 1,crackComp.blur);
		} else {
			photoBlur = null;
		}
		
		if (photoBlur == null){
			c.drawBitmap(photoBright, 0, 0, null);  //image target
		} else {
			c.drawBitmap(photoBlur,0,0,null);  //image target
		}
		
		Bitmap shadowTarget = null;
		// Shadow id 01, the CrackComp default, means no shadow; any other id loads
		// shadow/big/<id>.png.
		if (!crackComp.shadow.equalsIgnoreCase("01")){
			shadowTarget = BitmapEncoder.getAssetBitmap(context, "shadow/big/"+crackComp.shadow+".png");
		} 
		
		//draw shadow for 3D effect
		if (shadowTarget != null)
		  c.drawBitmap(shadowTarget, 0, 0, null); //shadow
		
		//crack next
		Bitmap crackTarget = BitmapEncoder.getAssetBitmap(context, "crack/big/"+crackComp.crack+".jpg");
		//crack
		Paint paint = new Paint();
		// SCREEN blending only lightens, so dark areas of the crack texture leave the photo
		// unchanged and the bright crack lines show through.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
		c.drawBitmap(crackTarget, 0, 0, paint);
		
		//recycle
		if (photoBright != null && !photoBright.isRecycled()){
			photoBright.recycle();
		}
		
		if (crackTarget != null && !crackTarget.isRecycled()){
			crackTarget.recycle();
		}
		
		if (photoBlur != null && !photoBlur.isRecycled()){
			photoBlur.recycle();
		}
		
		if (shadowTarget != null && !shadowTarget.isRecycled()){
			shadowTarget.recycle();
		}
		
		return crackBitmap;
	}
	
	@SuppressLint("NewApi")
	public static Bitmap getCrackedBlood(Bitmap bloodTarget,
			float[] arrayX, float[] arrayY, String[] arrayBrush, boolean[] overlay,
			Context context, boolean makeItLogo){
		Bitmap bloodBitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bloodBitmap);
		
		if (bloodTarget != null){
		  c.drawBitmap(bloodTarget, 0, 0, null);
		}
		
		//decode bitmap and draw
		Bitmap bloodAsset = null;
		InputStream is = null;
		AssetManager am = context.getResources().getAssets();
		
		// All four arrays are required; if any is null, only the base image is drawn.
		if (arrayX != null && arrayY != null && 
				arrayBrush != null && overlay != null){
			for (int i=0;i<arrayX.length;i++){
				try {
					is =  am.open("blood/big/"+arrayBrush[i]+".png");				
					bloodAsset = BitmapFactory.decodeStream(is);
					is.close();
					//overlay
					if (overlay[i] && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
						Paint paint = new Paint();
						paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));
				        // The drop bitmap's top-left corner is placed 120 pixels up and left of
				        // the stored point, for example a point at (200, 300) draws from (80,
				        // 180).
				        c.drawBitmap(bloodAsset, arrayX[i]-120, arrayY[i]-120, paint);
					} else {
						c.drawBitmap(bloodAsset, arrayX[i]-120, arrayY[i]-120, null);
					}
			        
				} catch (IOException e) {
					e.printStackTrace();
				} 
			}
		}
		
		if (bloodAsset != null && !bloodAsset.isRecycled()){
			bloodAsset.recycle();
		}
		
		// Draws a translucent 180x50 box at (300, 430) and lays out the text centred in it, 180
		// wide. The vertical padding is half the leftover height, for example a 34-pixel text
		// block gives (50 - 34) / 2 = 8.
		if (makeItLogo){
			Rect rect = new Rect();
			
			rect.left = 300;
			rect.right = 480;
			rect.top = 430;
			rect.bottom = 480;
			
			Paint paint = new Paint();
			paint.setColor(Color.BLACK);
			paint.setAlpha(55);
			c.drawRect(rect, paint);
			TextPaint textPaint = new TextPaint();
			textPaint.setColor(Color.WHITE);
			textPaint.setStyle(Paint.Style.FILL);
			textPaint.setAntiAlias(true);
			textPaint.setTextSize(28);
			
			String txt = "samplestudio";
			
			StaticLayout staticLayout = new StaticLayout(txt, textPaint, 180, 
	    		  Layout.Alignment.ALIGN_CENTER, 1, 0, false);
			
			int txtHeight = staticLayout.getHeight();
			int paddingTop = (50 - txtHeight)/2;
	      
			float x = rect.left;
			float y = rect.top+paddingTop;
			
			// The translate comes after all drops are drawn, so it shifts only the label.
			c.translate(x, y);
			staticLayout.draw(c);
		}
		
		return bloodBitmap;
	}

}
