/*
 * Lets the user stamp up to nine blood drops onto an image received by content URI, previews the
 * result, and hands the drop data back to the caller. Four parallel lists hold one entry per drop
 * at the same index. After each change they are copied into arrays, which both the renderer and
 * the result intent read, and the arrays are null when there are no drops. Every change calls
 * updateImageView, which redraws the whole picture from the unchanged base bitmap through
 * Cracker.getCrackedBlood. Apply returns the arrays with RESULT_OK, and finish deletes the file
 * behind the input URI.
 */
package com.bradano.crackglasseffect;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class BloodActivity extends Activity{
	/**
	 * Keys used both for reading earlier drops from the incoming intent and for writing the
	 * result, so the caller can pass a result straight back in to resume editing.
	 */
	public static final String id_arrayX = "arrayX";
	public static final String id_arrayY = "arrayY";
	public static final String id_arrayBrush = "array brush";
	public static final String id_overlay = "overlay";
	public static final String id_bloodTarget = "bloodTarget";

	private ImageView bloodIV;
	private HorizontalListView bloodLV;
	/**
	 * Id of the selected drop asset; Cracker turns it into the path blood/big/<brush>.png, and the
	 * thumbnail strip compares it with GridItem text to highlight the current choice.
	 */
	private String brush = "01";
	private Bitmap bloodTarget;
	private Uri uriBloodTarget;
    /**
     * Parallel lists: entry i of each describes drop i. They are only ever added to, removed from
     * or cleared together, so their sizes stay equal.
     */
    private ArrayList<Float> listX;
	private ArrayList<Float> listY;
	private ArrayList<String> listBrush;
	private ArrayList<Boolean> listOverlay;
	/**
	 * Array copies of the lists used for rendering and for the result; set to null rather than
	 * left empty when there are no drops.
	 */
	private float[] arrayX, arrayY;
	private String[] arrayBrush;
	private boolean[] overlay;
	Button resetbtn,undobtn, applybtn;
	private RadioButton normalrb;
	private RadioButton overlayrb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  //full screen
	  requestWindowFeature(Window.FEATURE_NO_TITLE);
	  setContentView(R.layout.splatter_blood);
	  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	  getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	  bloodIV = (ImageView) findViewById(R.id.bloodImageView);
	  bloodLV = (HorizontalListView) findViewById(R.id.bloodHorizontalListView);
	  BaseAdapter adapter = createBloodAdapter();
	  bloodLV.setAdapter(adapter);
	  resetbtn = (Button) findViewById(R.id.resetBtn);
	  undobtn = (Button) findViewById(R.id.undoBtn);
	  applybtn = (Button)findViewById(R.id.applyBloodBtn);
	  normalrb = (RadioButton)findViewById(R.id.normalRB);
	  overlayrb  = (RadioButton)findViewById(R.id.overlayRB);
	  //get bloodTarget
	  Intent in = getIntent();
	  // The base image is decoded once and never drawn on, so each redraw starts from a clean
	  // copy.
	  uriBloodTarget = in.getData();
	  try {
		InputStream is = getContentResolver().openInputStream(uriBloodTarget);
		bloodTarget = BitmapFactory.decodeStream(is);
		is.close();
	} catch (IOException e) {
		e.printStackTrace();
	}
	  listX = new ArrayList<Float>();
	  listY = new ArrayList<Float>();
	  listBrush = new ArrayList<String>();
	  listOverlay = new ArrayList<Boolean>();
	  Bundle data = in.getExtras();
	  if (data != null){
		  arrayX = data.getFloatArray(id_arrayX);
		  arrayY = data.getFloatArray(id_arrayY);
		  arrayBrush = data.getStringArray(id_arrayBrush);
		  overlay = data.getBooleanArray(id_overlay);
		 
		  // Earlier drops are restored only when all four arrays are present; the loop runs over
		  // arrayX's length, so the other arrays must be at least that long.
		  if (arrayX != null && arrayY != null && arrayBrush != null && overlay !=null){
			  for (int i=0;i<arrayX.length;i++){
				  listX.add(arrayX[i]);
				  listY.add(arrayY[i]);
				  listBrush.add(arrayBrush[i]);
				  listOverlay.add(overlay[i]);
			  }
		  }	  
	  }
	  // First render shows the base image plus any restored drops.
	  updateImageView();
	  
	  bloodIV.setOnTouchListener(new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent e) {
			// Touch position converted to bitmap pixels, which is the space the drop coordinates
			// are stored in.
			float[] coord = getPointerCoords(bloodIV, e);
            // Touches outside the 0..SIZE square of the rendered bitmap are ignored.
            if (coord[0] < 0 || 
            	coord[0] > (Cracker.SIZE) ||
            	coord[1] < 0 ||
            	coord[1] > (Cracker.SIZE)) return false; 
            
            //at most 9 drops
            if (listBrush.size() < 9){
            	listX.add(coord[0]);
            	listY.add(coord[1]);
            	listBrush.add(brush);
            	// The blend mode is recorded per drop at tap time, so changing the radio button
            	// later leaves earlier drops as they were.
            	listOverlay.add(overlayrb.isChecked());
            	// All four arrays are rebuilt from the lists so the renderer and the result see
            	// the new drop.
            	arrayX = new float[listX.size()];
            	for (int i=0;i<listX.size();i++){
					arrayX[i] = listX.get(i);
				}
            	arrayY = new float[listY.size()];
            	for (int i=0;i<listY.size();i++){
					arrayY[i] = listY.get(i);
				}
            	arrayBrush = listBrush.toArray(new String[listBrush.size()]);
            	overlay =new boolean[listOverlay.size()];
            	for (int i=0;i<listOverlay.size();i++){
					overlay[i] = listOverlay.get(i);
				}
            	updateImageView();
            } 
            
            
            
			// The event is always reported as not consumed, whether or not a drop was added.
			return false;
		}
	});
	  
	  resetbtn.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			listBrush.clear();
			listX.clear();
			listY.clear();
			listOverlay.clear();
			
			// Null arrays make the renderer draw only the base image.
			arrayX = null;
        	arrayY = null;
        	arrayBrush = null;
        	overlay =null;
        	updateImageView();   
		}
	});
	  
	  undobtn.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			//jaga-jaga koponen sala wei :)
			if (listBrush.size() <= 0 || listX.size() <=0 || listY.size() <=0 ||
				listOverlay.size() <= 0) return;
			// Removes the newest drop from each list, keeping the indexes aligned.
			listBrush.remove(listBrush.size()-1);
        	listX.remove(listX.size()-1);
        	listY.remove(listY.size()-1);
        	listOverlay.remove(listOverlay.size()-1);
        	arrayX = new float[listX.size()]; 
        	for (int i=0;i<listX.size();i++){
				arrayX[i] = listX.get(i);
			}
        	arrayY = new float[listY.size()]; 
        	for (int i=0;i<listY.size();i++){
				arrayY[i] = listY.get(i);
			}
        	arrayBrush = listBrush.toArray(new String[listBrush.size()]);
        	overlay =new boolean[listOverlay.size()];
        	for (int i=0;i<listOverlay.size();i++){
				overlay[i] = listOverlay.get(i);
			}
        	// When undo removes the last drop, the arrays are nulled so the state matches a reset
        	// and the result carries null extras.
        	if (listX.size() == 0 || listY.size() == 0
        	 ||listBrush.size()==0 || listOverlay.size() ==0){
        		arrayX = null;
            	arrayY = null;
            	arrayBrush = null;
            	overlay =null;
        	}
        	updateImageView();
		}
	});
	  
	  applybtn.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Any of these arrays may be null when there are no drops, so the caller receives null
			// extras in that case.
			Intent i = new Intent();
			i.putExtra(id_arrayX, arrayX);
			i.putExtra(id_arrayY, arrayY );
			i.putExtra(id_arrayBrush, arrayBrush);
			i.putExtra(id_overlay, overlay);
			
			setResult(Activity.RESULT_OK, i);
			// Goes through the overridden finish, which also deletes the input file.
			finish();
		}
	});
	  
	  normalrb.setChecked(true);
	  //kalau OS nya gingerbread gk bisa overlay
	  if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
		  // Below Honeycomb the overlay choice cannot be selected; the renderer also ignores
		  // overlay flags on those versions.
		  overlayrb.setClickable(false);
	  }
	  
    }
    
    /**
     * Builds the thumbnail strip from assets under blood/thumb. Each thumbnail's file name without
     * its extension serves as the brush id.
     */
    private BaseAdapter createBloodAdapter(){
    	final ArrayList<GridItem> items = 
    			Cracker.getListItemAsset(getApplicationContext(),"blood/thumb");
    			
    	BaseAdapter adapter = new BaseAdapter() {
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A new row view is inflated on every call; convertView is not reused.
				View v = LayoutInflater.from(parent.getContext()).
						        inflate(R.layout.viewitem, null);
				ImageView iv = (ImageView)v.findViewById(R.id.itemImageView);
				final GridItem item = items.get(position);
				iv.setImageBitmap(item.gbr);
				// The selected thumbnail gets a dark grey background; tapping another sets brush
				// and notifyDataSetChanged redraws the strip so the highlight moves.
				iv.setBackgroundColor(brush.equalsIgnoreCase(item.text)?
									 Color.DKGRAY : Color.BLACK);
				iv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						brush = item.text;	
						notifyDataSetChanged();
					}
				});
				return v;
			}
			
			@Override
			public long getItemId(int position) {
				return 0;
			}
			
			@Override
			public Object getItem(int position) {
				return null;
			}
			
			@Override
			public int getCount() {
				return items.size();
			}
		};
		return adapter;
    }
    
    /**
     * Inverts the ImageView's image matrix to map a view-space touch back to bitmap pixels, then
     * adds the view's scroll offset. For example, with the image scaled 2x and no offset, a touch
     * at (400, 600) maps to (200, 300).
     */
    final float[] getPointerCoords(ImageView view, MotionEvent e)
    {
        final int index = e.getActionIndex();
        final float[] coords = new float[] { e.getX(index), e.getY(index) };
        Matrix matrix = new Matrix();
        view.getImageMatrix().invert(matrix);
        matrix.postTranslate(view.getScrollX(), view.getScrollY());
        matrix.mapPoints(coords);
        return coords;
    }
    
    /**
     * Re-renders every drop on each call, with makeItLogo false so no text label is added.
     */
    private void updateImageView() {
		bloodIV.setImageBitmap(Cracker.
				getCrackedBlood(bloodTarget, 
						arrayX, arrayY, arrayBrush, overlay, this, false));
	}
    
    @Override
    public void finish() {
    	//delete bloodTarget
  		if (uriBloodTarget != null){
  			// Deletes the local file named by the URI's path, if one exists there, before the
  			// activity closes.
  			File file = new File(uriBloodTarget.getPath());
  			if (file.exists()){
  				file.delete();
  			}
  		}
    	super.finish();
    }
}
