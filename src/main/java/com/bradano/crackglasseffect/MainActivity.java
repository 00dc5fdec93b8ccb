/*
 * Runs the main editing screen. The user picks a photo from the gallery or the camera, it is
 * written to a temp file and sent to the square crop activity, then onResume decodes it from
 * pathPhoto and renders it through Cracker using the CrackComp settings and the blood splatter
 * arrays. Crack, shadow and filter choices share one HorizontalListView whose adapter and item
 * listener are swapped for each menu, while brightness and blur use seekbar dialogs; each choice
 * writes the activity field and the matching cc field, then redraws. Blood editing, saving and
 * sharing each run an AsyncTask that renders the cracked image off the main thread and writes a
 * JPEG, and all edit settings are kept across recreation in the instance-state bundle.
 */
package com.bradano.crackglasseffect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.bradano.crackglasseffect.crop.CropImage;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Holds all edit state in fields. The bitmap itself is never saved: it is rebuilt from pathPhoto
 * on every resume, so pathPhoto is the real source of the current photo.
 */
public class MainActivity extends Activity{
	
	/**
	 * Each button has a matching text label, and both views of a pair are wired to the same
	 * action.
	 */
	private ImageButton photobtn,crackbtn,effectbtn,savebtn,sharebtn,bloodbtn;
	private TextView phototv,cracktv,effecttv,savetv,sharetv,bloodtv;
	private ImageView iv;
	/**
	 * One strip serves the crack, shadow and filter pickers. Its visibility also marks whether a
	 * picker is open, which setPhotoMenu, onBackPressed and the other actions check or reset.
	 */
	private HorizontalListView listView;
	
	/**
	 * fileTemp receives the gallery copy or the camera bitmap and is the file given to the crop
	 * activity. fileBloodTarget holds the cracked image passed to BloodActivity. Both are placed
	 * on external storage when it is mounted, otherwise in the app's private files directory.
	 */
	private File fileTemp,fileBloodTarget;
	private Target targetPhoto;
	/**
	 * Request codes let onActivityResult tell which started activity is returning.
	 */
	private static final int REQ_SELECT_PICTURE = 1;
	private static final int REQ_CROP = 2;
	private static final int REQ_CAM = 3;
	private static final int REQ_BLOOD = 4;
	/**
	 * uriPhoto is the last gallery Uri. pathPhoto is set only by cropPhoto, to fileTemp's path, or
	 * by the state restore, and it is what onResume decodes.
	 */
	private Uri uriPhoto;
	private String pathPhoto;
	
	/**
	 * Keys for the saved instance state only. The blood extras exchanged with BloodActivity use
	 * BloodActivity's own id_ keys.
	 */
	private static final String id_pathPhoto,id_crack,id_uriPhoto,id_effectPhoto,
	id_brightness,id_blur,id_shadow,id_arrayX,id_arrayY,id_arrayBrush,id_overlay;
	/**
	 * Blood splatter state. The four arrays are always replaced together, from a BloodActivity
	 * result or the restore, and are handed unchanged to BloodActivity and
	 * Cracker.getCrackedBlood. They stay null until one of those sets them.
	 */
	private String[] arrayBrush;
	private float[] arrayX,arrayY;
	private boolean[] overlay;
	
	// setup the Crack Component
	private String crack = "01";
	/**
	 * crack and shadow hold the text of the chosen GridItem thumbnail, and "01" is the starting
	 * choice for both. Pickers compare against these values ignoring case.
	 */
	private String shadow = "01";
	/**
	 * Cracker renders from this object, not from the activity fields, so every setting change
	 * below writes both the field and cc; if only one is updated the screen and the saved state
	 * drift apart.
	 */
	private CrackComp cc;
	/**
	 * Built once in onCreate because they show only asset thumbnails. The filter adapter is not
	 * cached, since its previews depend on the current photo and brightness.
	 */
	private BaseAdapter crackAdapter,shadowAdapter;
	
	// Photo Effect
	private String effectPhoto = "NORMAL";
	/**
	 * Percentage in the range 0 to 200, set by a seekbar with max 200; 100 is the default, and the
	 * dialog preview uses brightness/100, so 150 becomes a factor of 1.5.
	 */
	private int brightness = 100;
	/**
	 * Seekbar progress divided by 10, so it ranges from 0 to 8; the blur dialog treats 0 and 1 as
	 * having no stored blur.
	 */
	private int blur = 0;
	/**
	 * Decoded again on every onResume. It is null until a photo has been cropped or restored, and
	 * the crack, effect, blood, save and share actions all refuse to run while it is null.
	 */
	private Bitmap photo;
	static{
		// The key fields are declared without initialisers, so they are assigned here. The strings
		// must all differ, or entries in the saved bundle would overwrite each other.
		id_pathPhoto = "pathPhoto";
		id_crack = "crack";
		id_uriPhoto = "uri photo";
		id_shadow = "shadow";
		
		id_effectPhoto = "effect photo";
		id_brightness = "brightness";
		id_blur = "blur";
		
		id_arrayX = "array x";
		id_arrayY ="arrayY";
		id_arrayBrush = "arrayBrush";
		id_overlay = "overlay";
	}
	
	// AdMob Interstitial Ad 
	InterstitialAd mInterstitialAd;	
	
	/**
	 * Wires the views and listeners, chooses where the temp files live, then restores saved state.
	 * cc must exist before the restore block because that block copies the restored values into
	 * it. The photo is not decoded here; onResume, which follows, does that.
	 */
	@SuppressLint("SourceLockedOrientationActivity") 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		//setup AdMob Banner Ad
		AdView mAdView = (AdView)findViewById(R.id.admainView);
		// Loads the banner once; it needs no further handling.
		mAdView.loadAd(new AdRequest.Builder().build());
		
		// setup AdMob Interstitial Ad
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		// When an interstitial is closed, a new one is loaded at once, so one can be ready for the
		// next successful save.
		mInterstitialAd.setAdListener(new AdListener() {
			
			@Override
			public void onAdClosed() {
				requestNewInterstitial();
			}
		});
		requestNewInterstitial();
		
		photobtn = (ImageButton)findViewById(R.id.photoBtn);
		crackbtn = (ImageButton)findViewById(R.id.crackBtn);
		effectbtn = (ImageButton)findViewById(R.id.effectBtn);
		bloodbtn = (ImageButton)findViewById(R.id.bloodSplatterBtn);
		savebtn = (ImageButton)findViewById(R.id.saveBtn);
		sharebtn = (ImageButton)findViewById(R.id.shareBtn);
		
		phototv = (TextView)findViewById(R.id.textPhoto);
		cracktv = (TextView)findViewById(R.id.textCrack);
		effecttv = (TextView)findViewById(R.id.textEffect);
		bloodtv = (TextView)findViewById(R.id.textBloodSplatter);
		savetv = (TextView)findViewById(R.id.textSave);
		sharetv = (TextView)findViewById(R.id.textShare);
		
		iv = (ImageView)findViewById(R.id.mainImageView);
		listView = (HorizontalListView)findViewById(R.id.horizontalLV);
		// Hidden until a picker menu opens it.
		listView.setVisibility(View.GONE);
		
			//initiate the adapter
		crackAdapter = createCrackAdapter();
		shadowAdapter = createShadowAdapter();
		
		// initiate Photo Edit Button and it's action
		initPhotoBtn();
		initCrackBtn();
		initEffectBtn();
		initBloodBtn();
		initSaveBtn();
		initShareBtn();
		
		
		//Setup the File Directory
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			fileTemp = new File(Environment.getExternalStorageDirectory(),"tmp_photoapp.jpg");	
			fileBloodTarget = new File(Environment.getExternalStorageDirectory(), "tmp_blood_photoapp.jpg");
		}else{
			fileTemp = new File(getFilesDir(),"tmp_photoapp.jpg");
			fileBloodTarget = new File(getFilesDir(),"tmp_blood_photoapp.jpg");
		}
		
		//setup the Crack Component
		cc = new CrackComp();
	
		// Runs only on recreation. getString and getParcelable give null for a missing value, so a
		// first launch keeps the field defaults because this block is skipped.
		if(savedInstanceState!=null){
			pathPhoto = savedInstanceState.getString(id_pathPhoto);
			crack = savedInstanceState.getString(id_crack);
			uriPhoto = savedInstanceState.getParcelable(id_uriPhoto);
			
			effectPhoto = savedInstanceState.getString(id_effectPhoto);
			brightness = savedInstanceState.getInt(id_brightness);
			blur = savedInstanceState.getInt(id_blur);
			shadow = savedInstanceState.getString(id_shadow);
			
			// A freshly built cc has its own values, so the restored settings are copied in to
			// keep it matching the fields.
			cc.crack = crack;
			cc.effectPhoto = effectPhoto;
			cc.brightness = brightness;
			cc.blur = blur;
			cc.shadow = shadow;
			
			arrayX = savedInstanceState.getFloatArray(id_arrayX);
			arrayY = savedInstanceState.getFloatArray(id_arrayY);
			arrayBrush = savedInstanceState.getStringArray(id_arrayBrush);
			overlay = savedInstanceState.getBooleanArray(id_overlay);
		}
		
	}
	
	/**
	 * Loads a fresh ad into the same InterstitialAd object. It is called at startup and after
	 * every close.
	 */
	private void requestNewInterstitial(){
		AdRequest adRequest = new AdRequest.Builder().build();

		mInterstitialAd.loadAd(adRequest);
	}
	
	/**
	 * Saves the settings, the gallery Uri, the photo path and the blood arrays, but not the
	 * bitmap. Null arrays are stored as null and read back as null.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putString(id_pathPhoto, pathPhoto);
		outState.putParcelable(id_uriPhoto, uriPhoto);
		outState.putString(id_crack, crack);
		
		outState.putString(id_effectPhoto, effectPhoto);
		outState.putInt(id_brightness, brightness);
		outState.putInt(id_blur, blur);
		
		outState.putString(id_shadow, shadow);
		outState.putFloatArray(id_arrayX, arrayX);
		outState.putFloatArray(id_arrayY, arrayY);
		outState.putStringArray(id_arrayBrush, arrayBrush);
		outState.putBooleanArray(id_overlay, overlay);
	}
	
	/**
	 * When returning from an activity started for a result, onActivityResult runs before onResume.
	 * A crop that has just finished is therefore picked up here by decoding pathPhoto. If the path
	 * is null or the file cannot be decoded, photo becomes null and updateIV shows the
	 * placeholder.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		photo = BitmapFactory.decodeFile(pathPhoto);
		updateIV();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Any result other than RESULT_OK is ignored, so the photo, cc and blood arrays stay as
		// they were.
		if(resultCode==RESULT_OK){
			if(requestCode==REQ_SELECT_PICTURE){
				// The chosen content is first copied into fileTemp by BitmapEncoder. Cropping
				// starts only if that copy succeeds.
				uriPhoto = data.getData();
				if(BitmapEncoder.saveImageUri(this, uriPhoto, fileTemp)){
					cropPhoto();
				}
			}else if(requestCode==REQ_CAM){
				// An ACTION_IMAGE_CAPTURE started without EXTRA_OUTPUT returns only a small bitmap
				// in the "data" extra. It is written to fileTemp so the crop activity can read it
				// like a gallery pick.
				Bitmap bm = (Bitmap) data.getExtras().get("data");
				if(saveImage(bm, fileTemp)) cropPhoto();
			}else if(requestCode==REQ_CROP){
				// nothing to do, onResume reloads pathPhoto
			}else if(requestCode == REQ_BLOOD){
				// A null extras bundle leaves the old blood arrays in place. Otherwise all four
				// are replaced before the redraw.
				Bundle b = data.getExtras();
				if(b!=null){
					arrayX = b.getFloatArray(BloodActivity.id_arrayX);
					arrayY = b.getFloatArray(BloodActivity.id_arrayY);
					arrayBrush = b.getStringArray(BloodActivity.id_arrayBrush);
					overlay = b.getBooleanArray(BloodActivity.id_overlay);
					updateIV();
				}
			}
		}
	}
	
	/**
	 * The button and its label both open the same photo menu.
	 */
	private void initPhotoBtn() {
		photobtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setPhotoMenu();
			}

			
		});
		phototv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setPhotoMenu();				
			}
		});
	}
	
	//Setup Photo CustomMenu
	private void setPhotoMenu() {
		// Any open picker strip is closed first, so it does not stay over the dialog.
		if(listView.getVisibility()==View.VISIBLE) 
			listView.setVisibility(View.GONE); 
		
		// With no photo yet, pickPhoto offers browse or camera. Otherwise the same two sources are
		// offered as change options.
		if(photo==null) pickPhoto();
		else{//photo not null, so need to navigate ourselft
			final ArrayList<CustomOption> arrayMenu = new ArrayList<CustomOption>();
			
			final CustomOption coGallery = new CustomOption();
			coGallery.title = getResources().getString(R.string.change_photo_gallery);
			coGallery.icon = ContextCompat.getDrawable(this, R.drawable.open);
			arrayMenu.add(coGallery);
			
			final CustomOption coCamera = new CustomOption();
			coCamera.title = getResources().getString(R.string.change_photo_camera);
			coCamera.icon = ContextCompat.getDrawable(this, R.drawable.camera);
			arrayMenu.add(coCamera);
			
			CustomOptionAdapter coAdapter = new CustomOptionAdapter(getApplicationContext(), arrayMenu);
			
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.edit_photo);
			builder.setAdapter(coAdapter, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Row 0 is the gallery entry and row 1 the camera entry, in the order they
					// were added. This menu tests which!=1 and pickPhoto tests which!=0; both send
					// row 0 to the gallery and row 1 to the camera.
					if(which!=1) browsePic(REQ_SELECT_PICTURE);//open a gallery to select
					else openCamera();//take a picture with camera
					
				}
			});
			AlertDialog a = builder.create();
			a.show();
		}
	}
	
	//choose the photo source with CustomMenu
	private void pickPhoto(){
		final ArrayList<CustomOption> arrayMenu = new ArrayList<CustomOption>();
		
		final CustomOption coGallery = new CustomOption();
		coGallery.title = getResources().getString(R.string.browse_gallery);
		coGallery.icon = ContextCompat.getDrawable(this, R.drawable.open);
		arrayMenu.add(coGallery);
		
		final CustomOption coCamera = new CustomOption();
		coCamera.title = getResources().getString(R.string.open_camera);
		coCamera.icon = ContextCompat.getDrawable(this, R.drawable.camera);
		arrayMenu.add(coCamera);
		
		CustomOptionAdapter coAdapter = new CustomOptionAdapter(getApplicationContext(), arrayMenu);
		
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.select_photo);
		builder.setAdapter(coAdapter, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which!=0) openCamera();//take a picture with camera
				else browsePic(REQ_SELECT_PICTURE);//open a gallery to select
				
			}
		});
		AlertDialog a = builder.create();
		a.show();
	}
	
	/**
	 * Asks for any image through ACTION_GET_CONTENT inside a chooser. The result comes back to
	 * onActivityResult under the given request code, which is always REQ_SELECT_PICTURE here.
	 */
	private void browsePic(int requestCode) {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		
		startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.select_photo)), requestCode);
		
	}
		
	private void openCamera(){
		Intent intentCam = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(intentCam, REQ_CAM);
	}
	
	/**
	 * pathPhoto is pointed at fileTemp before the crop activity starts, so the onResume after it
	 * decodes fileTemp. If the user cancels the crop, the uncropped copy in fileTemp is what gets
	 * shown.
	 */
	private void cropPhoto(){
		pathPhoto = fileTemp.getPath();
		Intent it = new Intent(this, CropImage.class);
		it.putExtra("image-path", pathPhoto);
		it.putExtra("scale", true);
		
		it.putExtra("scaleUpIfNeeded", true);
		
		// Square 1:1 crop, written out at Cracker.SIZE x Cracker.SIZE pixels and scaled up if the
		// selection is smaller.
		it.putExtra("aspectX", 500);
		it.putExtra("aspectY", 500);
		
		it.putExtra("outputX", Cracker.SIZE);
		it.putExtra("outputY", Cracker.SIZE);
		
		startActivityForResult(it, REQ_CROP);
	}
	
	/**
	 * Crack picking is refused with a warning until a photo exists.
	 */
	private void initCrackBtn(){
		crackbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(photo==null) HelperUI.setWarningMessage(getResources().getString(R.string.warning_photo), MainActivity.this);
				else setCrackAdapter();
				
			}
		});
		
		cracktv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(photo==null) HelperUI.setWarningMessage(getResources().getString(R.string.warning_photo), MainActivity.this);
				else setCrackAdapter();
				
			}
		});
	}
	
	/**
	 * Puts the crack thumbnails into the shared strip and replaces its item listener. The strip's
	 * last listener belongs to whichever picker opened it, so the listener must be reset each
	 * time.
	 */
	private void setCrackAdapter(){
		if(photo==null) HelperUI.setWarningMessage(getResources().getString(R.string.warning_photo), this);
		else{
			listView.setAdapter(crackAdapter);
			listView.setVisibility(View.VISIBLE);
			
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					GridItem gi = (GridItem)crackAdapter.getItem(position);
					// Tapping the current crack again skips the redraw. Otherwise crack and
					// cc.crack are updated together and the full image is rendered again.
					if(!(gi.text.equalsIgnoreCase(crack))){
						crack = gi.text;
						cc.crack = crack;
						updateIV();
					}
				}
			});
		}
	}
	
	private void initEffectBtn(){
		effectbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(photo==null) HelperUI.setWarningMessage(getResources().getString(R.string.warning_photo), MainActivity.this);
				else menuEffect();
				
			}
		});
		
		effecttv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(photo==null) HelperUI.setWarningMessage(getResources().getString(R.string.warning_photo), MainActivity.this);
				else menuEffect();
				
			}
		});
	}
	
	/**
	 * Blood, save and share all write files, so each first calls HelperUI.getSDCardWarning and
	 * runs only when it returns false.
	 */
	private void initBloodBtn(){
		listView.setVisibility(View.GONE);
		bloodbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(HelperUI.getSDCardWarning(getApplicationContext())==false){
					if(photo==null) HelperUI.setWarningMessage(getResources().getString(R.string.warning_photo), MainActivity.this);
					else openBloodSplatter();
				}
			}
		});
		bloodtv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(HelperUI.getSDCardWarning(getApplicationContext())==false){
					if(photo==null) HelperUI.setWarningMessage(getResources().getString(R.string.warning_photo), MainActivity.this);
					else openBloodSplatter();
				}
			}
		});
	}
	
	private void initSaveBtn(){
		savebtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(HelperUI.getSDCardWarning(getApplicationContext())==false){
					if(photo==null) HelperUI.setWarningMessage(getResources().getString(R.string.warning_photo), MainActivity.this);
					else openSaveDialog();
				}
			}
		});
		
		savetv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(HelperUI.getSDCardWarning(getApplicationContext())==false){
					if(photo==null) HelperUI.setWarningMessage(getResources().getString(R.string.warning_photo), MainActivity.this);
					else openSaveDialog();
					
				}
				
			}
		});
	}
	
	private void initShareBtn(){
		sharebtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(HelperUI.getSDCardWarning(getApplicationContext())==false){
					if(photo==null) HelperUI.setWarningMessage(getResources().getString(R.string.warning_photo), MainActivity.this);
					else prepareSharing();
				}
				
				
			}
		});
		
		sharetv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(HelperUI.getSDCardWarning(getApplicationContext())==false){
					if(photo==null) HelperUI.setWarningMessage(getResources().getString(R.string.warning_photo), MainActivity.this);
					else  prepareSharing();
				}
				
				
			}
		});
	}
	
	/**
	 * The menu rows are filter 0, brightness 1, blur 2 and shadow 3, in the order they are added.
	 * The switch relies on that order, and row 0 falls to the default branch.
	 */
	private void menuEffect() {
		
		if(photo==null) HelperUI.setWarningMessage(getResources().getString(R.string.warning_photo), this);
		else{
			
		listView.setVisibility(View.GONE);
		final ArrayList<CustomOption> arrayMenu = new ArrayList<CustomOption>();
		
		final CustomOption coFilter = new CustomOption();
		coFilter.title = getResources().getString(R.string.filter_photo);
		coFilter.icon = ContextCompat.getDrawable(this, R.drawable.effect_menu);
		arrayMenu.add(coFilter);
		
		final CustomOption coBrightness = new CustomOption();
		coBrightness.title = getResources().getString(R.string.brightness);
		coBrightness.icon = ContextCompat.getDrawable(this, R.drawable.effect_menu);
		arrayMenu.add(coBrightness);
		
		final CustomOption coBlur = new CustomOption();
		coBlur.title = getResources().getString(R.string.blur);
		coBlur.icon = ContextCompat.getDrawable(this, R.drawable.effect_menu);
		arrayMenu.add(coBlur);
		
		final CustomOption coShadow = new CustomOption();
		coShadow.title = getResources().getString(R.string.shadow);
		coShadow.icon = ContextCompat.getDrawable(this, R.drawable.effect_menu);
		arrayMenu.add(coShadow);
		
		CustomOptionAdapter coAdapter = new CustomOptionAdapter(getApplicationContext(), arrayMenu);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.photo_effect);
		builder.setAdapter(coAdapter, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 1:
					//setup an adapter to brightness
					setBrightnessDialog();
					break;
				case 2:
					//setup an adapter to blur
					setBlurDialog();
					
					break;				
				case 3:
					// setup an adapter to Crack Shadow
					listView.setAdapter(shadowAdapter);
					listView.setVisibility(View.VISIBLE);
					
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
							GridItem gi = (GridItem)shadowAdapter.getItem(position);
							if(!(gi.text.equalsIgnoreCase(shadow))){
								shadow = gi.text;
								cc.shadow = shadow;
								updateIV();
							}
						}
					});
					
					break;
				default:
					//Filter Effect Photo
					prepareFilterEffect();
					break;
					
				}
				
			}

			
		});
		AlertDialog a = builder.create();
		a.show();
		}
		
	}
	
	
	/**
	 * Filter previews are built in doInBackground because each one applies an effect to a scaled
	 * copy of the photo, while a cancelable progress dialog covers the wait. The strip is shown
	 * only when selesai was set, that is, when the build finished without an interrupt.
	 */
	private void prepareFilterEffect(){
		new AsyncTask<Void, Void, Void>(){
			
			private ProgressDialog pd_effect;
			private BaseAdapter filter_adapter;
			boolean selesai = false;
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pd_effect = new ProgressDialog(MainActivity.this);
				pd_effect.requestWindowFeature(Window.FEATURE_NO_TITLE);
				pd_effect.setMessage(getResources().getString(R.string.please_wait));
				pd_effect.setIndeterminate(true);
				pd_effect.setCancelable(true);
				pd_effect.show();
				
			}

			@Override
			protected Void doInBackground(Void... arg0) {
				try {
					// Waits 300 ms before building. An interrupt during the wait skips the build
					// and leaves selesai false.
					Thread.sleep(300);
					filter_adapter = createFilterAdapter();	
					selesai = true;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if(pd_effect!=null) pd_effect.dismiss();
				
				if(selesai){
					listView.setAdapter(filter_adapter);
					listView.setVisibility(View.VISIBLE);
					
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
							GridItem gi = (GridItem)filter_adapter.getItem(position);
							// Same pattern as the crack picker: reselecting the current effect
							// does nothing, and a new one updates effectPhoto and cc before the
							// redraw.
							if(!(gi.text.equalsIgnoreCase(effectPhoto))){
								effectPhoto = gi.text;
								cc.effectPhoto = effectPhoto;
								updateIV();
							}
						}
					});
					
				}
			}
		}.execute();
	}
		
		
	
	/**
	 * The preview works on a 250x250 copy of the photo so that seekbar moves redraw quickly. The
	 * dialog's value is committed only by its button; closing it any other way leaves brightness
	 * unchanged.
	 */
	private void setBrightnessDialog(){
		Bitmap photoTemp = BitmapEncoder.getResizedBitmap(photo, 250, 250); // A very small image
		// The filter is applied at brightness 100, the default, so the dialog's own progress/100
		// factor alone decides how bright the preview is.
		final Bitmap bm = PhotoEffect.getPhotoEffect(photoTemp,effectPhoto, 100);
		final Dialog brightness_dialog = new Dialog(this);
		
		brightness_dialog.setContentView(R.layout.seekbar_dialog);
		brightness_dialog.setTitle(R.string.brightness);
		
		final ImageView brightnessIV = (ImageView)brightness_dialog.findViewById(R.id.sbImageView);
		final SeekBar brightnessSB = (SeekBar)brightness_dialog.findViewById(R.id.sbSeekbar);
		Button button = (Button)brightness_dialog.findViewById(R.id.sbBtn);
		
		//set the brightness value
		brightnessIV.setImageBitmap(BitmapEncoder.changeContrastBrightness(bm, (float)brightness/100, 1));
		
		brightnessSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				brightnessIV.setImageBitmap(BitmapEncoder.changeContrastBrightness(bm, (float)progress/100, 1));
			}
		});
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The seekbar value, 0 to 200, becomes the new brightness, and cc gets the same
				// value before the full-size redraw.
				brightness = brightnessSB.getProgress();
				cc.brightness = brightness;
				updateIV();
				brightness_dialog.dismiss();
				
			}
		});
		// The max must be set before the progress, since setProgress clamps to the current max
		// (100 by default) and a saved brightness of 150 would otherwise be cut to 100. The
		// listener is already attached, so a changed progress also refreshes the preview.
		brightnessSB.setMax(200);
		brightnessSB.setProgress(brightness);
		brightness_dialog.show();
		
		// The small copy is released here. Only bm, which the listeners hold, is used after this
		// point.
		if(photoTemp!=null && !photoTemp.isRecycled())
			photoTemp.recycle();
	}
	
	/**
	 * The preview starts from a 250x250 copy with the current filter and brightness. The seekbar's
	 * max of 80 maps to a stored blur of 0 to 8, because progress is divided by 10.
	 */
	private void setBlurDialog(){
		Bitmap photoTemp = BitmapEncoder.getResizedBitmap(photo, 250, 250); // A very small image
		final Bitmap bm = PhotoEffect.getPhotoEffect(photoTemp,effectPhoto, brightness);
		final Dialog blur_dialog = new Dialog(this);
		
		blur_dialog.setContentView(R.layout.seekbar_dialog);
		blur_dialog.setTitle(R.string.blur);
		
		final ImageView blurIV = (ImageView)blur_dialog.findViewById(R.id.sbImageView);
		final SeekBar blurSB = (SeekBar)blur_dialog.findViewById(R.id.sbSeekbar);
		Button button = (Button)blur_dialog.findViewById(R.id.sbBtn);
		blurSB.setMax(80);
		
		// A stored blur of 0 or 1 opens at progress 30 with a radius-3 preview. Otherwise progress
		// is blur*10, so a stored 5 opens at 50 with radius 5.
		if(blur<2){
			blurIV.setImageBitmap(BitmapEncoder.blurFast(bm, 1, 3));
			blurSB.setProgress(30);
		}else{
			blurIV.setImageBitmap(BitmapEncoder.blurFast(bm, 1, blur));
			blurSB.setProgress(blur*10);
		}
		
		blurSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
				
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				Bitmap bmTemp;
				// At progress 10 or less the preview is unblurred. Above that the radius is
				// progress/10, so 35 gives radius 3.
				if(progress<=10) bmTemp = bm;
				else bmTemp = BitmapEncoder.blurFast(bm, 1, progress/10);
				
				blurIV.setImageBitmap(bmTemp);
			}
		});
		
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Integer division drops the remainder, so progress 47 is stored as 4, and
				// anything under 20 gives 0 or 1, which the dialog treats as no blur.
				blur = blurSB.getProgress()/10;
				cc.blur = blur;
				updateIV();
				blur_dialog.dismiss();
				
			}
		});
		
		blur_dialog.show();
		
		if(photoTemp!=null && !photoTemp.isRecycled())
			photoTemp.recycle();
	}
	
	/**
	 * Renders the cracked photo without blood, writes it to fileBloodTarget, and opens
	 * BloodActivity with that file's Uri and the current arrays, so existing strokes come back for
	 * more editing. The edited arrays return through the REQ_BLOOD branch of onActivityResult.
	 */
	private void openBloodSplatter(){
		
		if(photo==null) HelperUI.setWarningMessage(getResources().getString(R.string.warning_photo), getApplicationContext());
		else{
			listView.setVisibility(View.GONE);
			
			new AsyncTask<Void, Void, Void>() {
				private ProgressDialog pd_blood;
				boolean selesai = false;
				
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					pd_blood = new ProgressDialog(MainActivity.this);
					pd_blood.requestWindowFeature(Window.FEATURE_NO_TITLE);
					pd_blood.setMessage(getResources().getString(R.string.please_wait));
					pd_blood.setIndeterminate(true);
					pd_blood.setCancelable(true);
					pd_blood.show();
				}
				
				@Override
				protected Void doInBackground(Void... arg0) {
					try {
						Thread.sleep(250);
						Bitmap crack_bm = Cracker.getCrackBitmap(photo, cc, MainActivity.this);
						
						// saveImage recycles crack_bm on success and returns false on failure. In
						// that case selesai stays false and BloodActivity is not opened.
						selesai = saveImage(crack_bm,fileBloodTarget);
						
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					return null;
				}
				
				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					
					if(pd_blood!=null)
						pd_blood.dismiss();
					
					if(selesai){

						Uri uriPath = Uri.fromFile(fileBloodTarget);
						Intent it = new Intent(MainActivity.this, BloodActivity.class);
						it.setData(uriPath);
						it.putExtra(BloodActivity.id_arrayX, arrayX);
						it.putExtra(BloodActivity.id_arrayY, arrayY);
						it.putExtra(BloodActivity.id_arrayBrush, arrayBrush);
						it.putExtra(BloodActivity.id_overlay, overlay);
						startActivityForResult(it, REQ_BLOOD);
					}
				}
			}.execute();
		}
	}
	
	/**
	 * Renders the full image, crack then blood, in the background and writes it as a timestamped
	 * JPEG into a folder on external storage. A success dialog then offers the interstitial when
	 * it is dismissed; a failure shows a warning.
	 */
	private void openSaveDialog(){
		listView.setVisibility(View.GONE);
		new AsyncTask<Void, Void, Void>() {
			private ProgressDialog pd_save;
			boolean berhasil = false;
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pd_save = new ProgressDialog(MainActivity.this);
				pd_save.requestWindowFeature(Window.FEATURE_NO_TITLE);
				pd_save.setMessage(getResources().getString(R.string.please_wait));
				pd_save.setIndeterminate(true);
				pd_save.setCancelable(true);
				pd_save.show();
			}
			
			@Override
			protected Void doInBackground(Void... arg0) {
				
				Bitmap crack_bm = Cracker.getCrackBitmap(photo, cc, MainActivity.this);
				Bitmap bmBlood = Cracker.getCrackedBlood(crack_bm, arrayX, arrayY, arrayBrush, overlay, MainActivity.this,false);
				
				
				// add direktory
				File downloadFolder = new File(Environment.getExternalStorageDirectory(),"samplestudio crack photo");
				
				// Creates the folder when it is missing or when a plain file has that name. If it
				// still cannot be made, saveImage fails below and berhasil stays false.
				if(!downloadFolder.exists()){
					downloadFolder.mkdir();
				}else{
					if(!downloadFolder.isDirectory()){
						downloadFolder.mkdir();
					}
				}
				
				// A millisecond timestamp gives each save its own file name, so earlier saves are
				// not overwritten.
				String file_name = "photoapp_"+Long.toString(System.currentTimeMillis());
				File f_target = new File(Environment.getExternalStorageDirectory(), 
						"samplestudio crack photo/"+file_name+".jpg");
				berhasil = saveImage(bmBlood,f_target);
				if(berhasil){
					// The media-scan broadcast lets gallery apps list the new file without waiting
					// for a full rescan.
					Intent it = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
					Uri uri = Uri.fromFile(f_target);
					it.setData(uri);
					sendBroadcast(it);
				}
				
				// save memory / dispose unused image
				if(crack_bm!=null && !crack_bm.isRecycled())
					crack_bm.recycle();
				
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				
				if(pd_save!=null)
					pd_save.dismiss();
					
				if(berhasil){
					AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
					builder.setTitle(R.string.success);
					builder.setMessage(getResources().getString(R.string.creation_success));
					builder.setCancelable(true);
					builder.setIcon(R.drawable.bradano_small);
					
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
					
					// The OK button cancels rather than dismisses, so OK and the back key both
					// reach onCancel, where the interstitial is shown if it has finished loading.
					builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						
						@Override
						public void onCancel(DialogInterface dialog) {
							if(mInterstitialAd.isLoaded()){
								mInterstitialAd.show();
							}
							
						} // end of onCancel listener
					});
					
					AlertDialog infoDialog = builder.create();
					// The result dialog is shown only once the progress dialog is no longer
					// showing.
					if(pd_save.isShowing()==false)
						infoDialog.show();
					
				}else{
					HelperUI.setWarningMessage(getResources().getString(R.string.creation_failed), MainActivity.this);
				}
			}
		}.execute();
	}
	
	/**
	 * The file name is fixed on the UI thread before the task starts. The full render is written
	 * to the same folder as saves, then offered to other apps through a share chooser.
	 */
	private void prepareSharing()
	{
		listView.setVisibility(View.GONE);
		
		String file_name = "photoapp_"+Long.toString(System.currentTimeMillis()) + ".jpg";
		new AsyncTask<Void, Void, Void>() {
			private ProgressDialog pd_share;
			File f_share;
			boolean selesai = false;
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pd_share = new ProgressDialog(MainActivity.this);
				pd_share.requestWindowFeature(Window.FEATURE_NO_TITLE);
				pd_share.setMessage(getResources().getString(R.string.please_wait));
				pd_share.setIndeterminate(true);
				pd_share.setCancelable(true);
				pd_share.show();
			}
			
			@Override
			protected Void doInBackground(Void... arg0) {
				try {
					Thread.sleep(300);
					Bitmap crack_bm = Cracker.getCrackBitmap(photo, cc, MainActivity.this);
					Bitmap bmBlood = Cracker.getCrackedBlood(crack_bm, arrayX, arrayY, arrayBrush, overlay, MainActivity.this,false);
					// create new direktory
					File downloadFolder = new File(Environment.getExternalStorageDirectory(),"samplestudio crack photo");
					
					if(!downloadFolder.exists()){
						downloadFolder.mkdir();
					}else{
						if(!downloadFolder.isDirectory()){
							downloadFolder.mkdir();
						}
					}
					
					f_share = new File(Environment.getExternalStorageDirectory(), 
					"samplestudio crack photo/"+file_name);
					selesai = saveImage(bmBlood,f_share);
					if(crack_bm!=null && !crack_bm.isRecycled())
						crack_bm.recycle();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				
				if(pd_share!=null)
					pd_share.dismiss();
				
				if(selesai){
					Intent it = new Intent(Intent.ACTION_SEND);
					it.setType("image/*");
					// Other apps are given a FileProvider content Uri for the file, not a file
					// Uri; on newer Android versions, passing a file Uri across apps throws an
					// exception.
					Uri path = FileProvider.getUriForFile(MainActivity.this, "com.bradano.crackglasseffect.fileprovider",
			                f_share);
					it.putExtra(Intent.EXTRA_STREAM, path);
					
					String notif = getResources().getString(R.string.share);
					startActivity(Intent.createChooser(it, notif));
				}
			}
		}.execute();
		
	}
	
	/**
	 * Each GridItem from the crack/thumb asset folder supplies a thumbnail in gbr and an id in
	 * text. The picker listener stores that text in crack. getItemId always returns 0, so
	 * listeners work from position only.
	 */
	private BaseAdapter createCrackAdapter(){
		final ArrayList<GridItem>list_item = Cracker.getListItemAsset(getApplicationContext(), "crack/thumb");
		BaseAdapter crack_adapter = new BaseAdapter() {
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v;
				LayoutInflater inflater = LayoutInflater.from(parent.getContext());
				v = inflater.inflate(R.layout.viewitem, null);
				ImageView iv = (ImageView)v.findViewById(R.id.itemImageView);
				iv.setImageBitmap(list_item.get(position).gbr);
				return v;
			}
			
			@Override
			public long getItemId(int position) {
				return 0;
			}
			
			@Override
			public Object getItem(int position) {
				return list_item.get(position);
			}
			
			@Override
			public int getCount() {
				return list_item.size();
			}
		};
		
		return crack_adapter;
	}
	
	/**
	 * Runs on the filter task's background thread. Previews are built from a 150x150 copy at the
	 * current brightness, so they show the saved brightness.
	 */
	private BaseAdapter createFilterAdapter(){
		Bitmap photoTemp = BitmapEncoder.getResizedBitmap(photo, 150, 150);
		final ArrayList<GridItem> list_item = PhotoEffect.getListEffectItem(photoTemp, brightness);
		BaseAdapter effect_adapter = new BaseAdapter() {
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v;
				LayoutInflater inflater = LayoutInflater.from(parent.getContext());
				v = inflater.inflate(R.layout.viewitem, null);
				ImageView iv = (ImageView)v.findViewById(R.id.itemImageView);
				iv.setImageBitmap(list_item.get(position).gbr);
				return v;
			}
			
			@Override
			public long getItemId(int position) {
				return 0;
			}
			
			@Override
			public Object getItem(int position) {
				return list_item.get(position);
			}
			
			@Override
			public int getCount() {
				return list_item.size();
			}
		};
		
		if(photoTemp!=null && !photoTemp.isRecycled())
			photoTemp.recycle();
		
		return effect_adapter;
	}

	/**
	 * Same layout as the crack adapter, but it reads the shadow/thumb asset folder. An item's text
	 * becomes shadow when picked.
	 */
	private BaseAdapter createShadowAdapter(){
		final ArrayList<GridItem> list_item = Cracker.getListItemAsset(getApplicationContext(), "shadow/thumb");
		BaseAdapter shadow_adapter = new BaseAdapter() {
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v;
				LayoutInflater inflater = LayoutInflater.from(parent.getContext());
				v = inflater.inflate(R.layout.viewitem, null);
				ImageView iv = (ImageView)v.findViewById(R.id.itemImageView);
				
				iv.setImageBitmap(list_item.get(position).gbr);
				return v;
			}
			
			@Override
			public long getItemId(int position) {
				return 0;
			}
			
			@Override
			public Object getItem(int position) {
				return list_item.get(position);
			}
			
			@Override
			public int getCount() {
				return list_item.size();
			}
		};
		
		return shadow_adapter;
	}
	
	/**
	 * Back first closes an open picker strip; only when none is open does it ask before finishing
	 * the activity.
	 */
	@Override
	public void onBackPressed() {
		if(listView.getVisibility()==View.VISIBLE){
			listView.setVisibility(View.GONE);
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.confirm_back_home);
			builder.setCancelable(true);
			builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
					
				}
			});
			builder.setNegativeButton(getResources().getString(R.string.no),null);
			AlertDialog a = builder.create();
			a.show();
			
		}
	}
	
	/**
	 * Renders the full image on the calling thread for every setting change: crack first, then the
	 * blood arrays over it. The intermediate crack bitmap is recycled once the blood layer has
	 * been composited. A null photo shows the placeholder drawable instead.
	 */
	private void updateIV(){
		if(photo==null){
			iv.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.default_iv));
		}else{
			Bitmap crack_bm = Cracker.getCrackBitmap(photo, cc, this);
			iv.setImageBitmap(Cracker.getCrackedBlood(crack_bm, arrayX, arrayY, arrayBrush, overlay, this,false));
			if(crack_bm!=null && !crack_bm.isRecycled())
				crack_bm.recycle();
		}
		
	}
	
	/**
	 * Writes bm as a JPEG at quality 100 and reports success as true or false. On success bm is
	 * recycled, so callers must not use it afterwards, as the camera, blood, save and share paths
	 * rely on.
	 */
	private boolean saveImage(Bitmap bm,File fileToSave){
		
		FileOutputStream fo = null;
		try{
			fo = new FileOutputStream(fileToSave);
			if(!bm.compress(Bitmap.CompressFormat.JPEG,100 , fo))
				throw new IOException("JPEG not written");
			fo.flush();
			fo.close();
			
			// Both branches return true. Recycling happens only on this success path, and a failed
			// write leaves bm untouched.
			if(bm!=null && !bm.isRecycled()){
				bm.recycle();
				return true;
			}
			return true;
		}catch(FileNotFoundException e){
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
			try{
				fo.close();
			}catch(IOException e2){
				e2.printStackTrace();
			}
		}
		return false;
	}
}
