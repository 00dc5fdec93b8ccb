/*
 * Shows a grid of .jpg files from a fixed folder on external storage, opens a tapped one in a
 * preview panel, and offers set as, share and delete for it. imgSelected holds the file name
 * picked from the grid, and all three action buttons read it. The preview layout's visibility acts
 * as the mode switch: grid taps are ignored while it is shown, and back closes it before leaving.
 * Files are handed to other apps as FileProvider content URIs.
 */
package com.bradano.crackglasseffect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class CollectionActivity extends Activity{
	private GridView gv;
	private ArrayList<String> listItem; 
	private ImageButton backbtn, setasbtn,sharebtn, delbtn;
	private RelativeLayout colRL;
	private ImageView colIV;
	/**
	 * Bare file name of the image in the preview; null until the first grid tap.
	 */
	private String imgSelected;
	private GridViewPicassoAdapter gvAdapter;
	
    /**
     * Suppresses the lint warning about fixing the orientation in code.
     */
    @SuppressLint("SourceLockedOrientationActivity") 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collection_layout);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        AdView adView = (AdView)findViewById(R.id.collectionAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        
        gv = (GridView)findViewById(R.id.collectionGridView);
        colRL = (RelativeLayout)findViewById(R.id.collectionLayoutView);
        colIV = (ImageView)findViewById(R.id.collectionIV);
        backbtn = (ImageButton)findViewById(R.id.backColBtn);
        setasbtn = (ImageButton)findViewById(R.id.setasColBtn);
        sharebtn = (ImageButton)findViewById(R.id.shareColBtn);
        delbtn = (ImageButton)findViewById(R.id.delColBtn);
        
        // The folder is listed once at creation; deletions are then applied to the adapter
        // directly.
        listItem = getListItem();
        
        gvAdapter = new GridViewPicassoAdapter(CollectionActivity.this, R.layout.grid_item_layout, listItem);
        gv.setAdapter(gvAdapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				//dialog for view picture
				if (colRL.getVisibility() == View.GONE){
					imgSelected = listItem.get(pos);
					File file = new File(Environment.getExternalStorageDirectory(), "samplestudio crack photo/"+imgSelected);
					
					// Picasso decodes the file scaled to fit inside 500x500 and shows a
					// placeholder while it loads.
					Picasso.with(CollectionActivity.this).load(file).placeholder(R.drawable.loading).
					resize(500,500).centerInside().into(colIV);
					
					colRL.setVisibility(View.VISIBLE);
				}			
			}
		});
        
        backbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Only hides the preview; imgSelected keeps its value.
				colRL.setVisibility(View.GONE);
				
			}
		});
        
        setasbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				setAs(imgSelected);
			}
		});
        
        
        sharebtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				shareImage(imgSelected);
			}
		});
        
        delbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				delImage(imgSelected);
			}
		});
    }
    
    /**
     * Sends the file through ACTION_SEND as a content URI; the authority string must match the
     * provider declared in the manifest, or getUriForFile throws.
     */
    private void shareImage(String fileImage){
    	File file = new File(Environment.getExternalStorageDirectory(), 
    						"samplestudio crack photo/"+fileImage);
    	
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/*");
		
		Uri uri = FileProvider.getUriForFile(CollectionActivity.this, 
				"com.bradano.crackglasseffect.fileprovider",
				file);
		share.putExtra(Intent.EXTRA_STREAM, uri); 
		
		startActivity(Intent.createChooser(share, getResources().getString(R.string.share)));
    }
    
    private void setAs(String fileImage) {
    	
    	File file = new File(Environment.getExternalStorageDirectory(), 
				"samplestudio crack photo/"+fileImage);
        
    	// ACTION_ATTACH_DATA lets the user pick an app that uses the image, for example as a
    	// wallpaper or contact photo.
    	Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
    	 intent.addCategory(Intent.CATEGORY_DEFAULT);
         intent.setDataAndType(FileProvider.getUriForFile(CollectionActivity.this,
        		 "com.bradano.crackglasseffect.fileprovider", file), "image/*");
         // Grants the chosen app read access to the content URI, without which it could not open
         // the file.
         intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
         intent.putExtra("mimeType", "image/*");
         startActivity(Intent.createChooser(intent, getResources().getString(R.string.set_as)));
    }
    
    /**
     * Asks for confirmation first; the file is removed only on Yes.
     */
    private void delImage(final String fileImage){
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(getResources().getString(R.string.delete_picture) + " " + fileImage
				+ "?");
		builder.setCancelable(true);
		builder.setPositiveButton(getResources().getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The leading slash in the child path still resolves under the external
						// storage directory, because File(parent, child) joins the two.
						File file = new File(Environment.getExternalStorageDirectory(),
								"/samplestudio crack photo/"+fileImage);
						//hapus
						if (file.delete()) {
							gvAdapter.remove(fileImage);
							gvAdapter.notifyDataSetChanged();
							colRL.setVisibility(View.GONE);
							Toast.makeText(CollectionActivity.this,
									R.string.file_deleted, Toast.LENGTH_SHORT)
									.show();
						} else {
							Toast.makeText(CollectionActivity.this,
									R.string.file_not_deleted,
									Toast.LENGTH_SHORT).show();
						}

					}
				});
		// A null listener means No just dismisses the dialog.
		builder.setNegativeButton(getResources().getString(R.string.no), null);
		AlertDialog alert = builder.create();
		alert.show();
    }
    
    /**
     * Returns bare file names of the folder's .jpg files, in the order listFiles gives them; an
     * empty list if the folder cannot be read.
     */
    private ArrayList<String> getListItem(){
    	ArrayList<String> itemPict = new ArrayList<String>();
    	File dir = new File(Environment.getExternalStorageDirectory(), "samplestudio crack photo");
    	
    	File[] listFile = dir.listFiles();
    	// folder missing or unreadable
    	if (listFile == null) {
    		return itemPict;
    	}
    	for (int i = 0; i < listFile.length; i++) {
 		   // The suffix check ignores case, so photo.JPG is kept and photo.png is skipped.
 		   if (listFile[i].getName().toLowerCase(Locale.getDefault()).endsWith(".jpg")){
 			  itemPict.add(listFile[i].getName());
 		   }  
    	}
    	return itemPict;
    }
    
    @Override
    public void onBackPressed() {
    	// Back first closes an open preview, and only leaves the activity when the grid is
    	// showing.
    	if (colRL.getVisibility() == View.VISIBLE) {
    	   colRL.setVisibility(View.GONE);
    	} else {
    		super.onBackPressed();
    	}
    }
}
