/*
 * Shows used and free memory as two labels and a percent bar, and runs a cleanup pass when the
 * button is tapped. update() reads memory on the calling thread. A tap goes through startCleanup
 * to a CleanTask, which reads memory on a background thread, then animates the bar down to zero
 * and back up to the new percent, and finally toasts the amount released. The cleaning flag,
 * progress and remainMemory are shared between the view and the task; progress and remainMemory
 * are also saved to the "cleanup_widget_pref" preferences.
 */
package com.zalririx.slidingmenu;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalririx.cleanupwidget.MemoryFormatter;
import com.zalririx.cleanupwidget.MemoryInfo;
import com.zalririx.launcher.R;
import com.zalririx.launcher.font.FontHelper;
import com.zalririx.sidebar.SidebarController;

public class CleanupToolView extends BaseContainer {
	Context context;
	/**
	 * Used fraction of total memory, 0 to 1, set by update() and by each finished cleanup.
	 */
	float progress;
	private TextView usedText;
	private TextView freeText;
	private ImageView cleanButton;
	/**
	 * True from CleanTask.onPreExecute until its onPostExecute; both run on the UI thread, the
	 * same thread as the click handler that reads it.
	 */
	private boolean cleaning;
	ProgressBar pb;
	/**
	 * Used memory (total minus available) at the last update or cleanup; the next cleanup compares
	 * against it to work out the released amount.
	 */
	long remainMemory;

	public CleanupToolView(Context context) {
		super(context);
		init(context);
	}

	public CleanupToolView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context){
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Any exception while inflating or looking up views is swallowed, which can leave the view
		// fields null; update and onPostExecute check the labels and bar for null before using
		// them.
		try{
			inflater.inflate(R.layout.cleaner_widget_base, this);
			cleanButton = (ImageView)this.findViewById(R.id.btn_fastclean);
			usedText = (TextView) findViewById(R.id.used_mem);
	    	freeText = (TextView) findViewById(R.id.last_mem);
	    	Typeface font;
	    	font = FontHelper.getTypeface(context);    	
	    	if(font != null) {
	    		int style = FontHelper.getTextStyle(context);
	    		usedText.setTypeface(font,style);
	    		freeText.setTypeface(font,style);
	    	}
	    	pb = (ProgressBar) findViewById(R.id.memory_progress);	    	
			cleanButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// These calls are skipped while a cleanup runs, and so is the one startCleanup
					// would start.
					if (!cleaning){
						if(SidebarController.shown){
							android.a.b_2.a(CleanupToolView.this.getContext(), android.a.c.I);
						}else{
							android.a.b_2.a(CleanupToolView.this.getContext(), android.a.c.B);
						}	
					}
					
					startCleanup();
				}
			});	
		}catch(Exception e){
		}
		
	}
	
	@Override 
	public final void update(){
		long totalMemorySize = MemoryInfo.getTotalMemory();
		long usedMemorySize = totalMemorySize - MemoryInfo.getAvailableMemory(context); 
        final String usedSizeString = MemoryFormatter.format(usedMemorySize);
        final String freeSizeString = MemoryFormatter.format(MemoryInfo.getAvailableMemory(context));
		if(usedText != null)
			usedText.setText(context.getString(R.string.cleaner_widget_memory_used, usedSizeString));
		if(freeText != null)
			freeText.setText(context.getString(R.string.cleaner_widget_memory_free, freeSizeString));
		if(pb != null){
			// With 4 GiB total and 1 GiB available, used is 3 GiB, progress is 0.75 and the bar is
			// set to 75.
			progress = (float) usedMemorySize / totalMemorySize;
			// Saved as the baseline for the next cleanup's toast, but only when the bar was found.
			remainMemory = usedMemorySize;
			pb.setProgress(Math.round(progress * 100));
		}
        super.update();
	}
	
    /**
     * Each call starts a new AsyncTask, unless a cleanup is still running.
     */
    protected final void startCleanup() {
        if (!cleaning) {
            new CleanTask().execute();
        }
    }
    @Override
	public final void refresh(){
    	super.refresh();
    }
    
    /**
     * The Integer params and result carry nothing: execute() passes none and computeMemory always
     * returns 0.
     */
    final class CleanTask extends AsyncTask<Integer, Integer, Integer>{
    	long totalMemorySize = 0;
        String usedSizeString = "";
        long usedMemorySize = 0;
        String freeSizeString = "";
        int animate;
        int countUp;
        
		@Override
		protected void onPreExecute() {
    		// A field still at 0 means no update() has set it on this view, so it falls back to
    		// what an earlier cleanup saved, or 0. Mode 0 is MODE_PRIVATE.
    		SharedPreferences pref = CleanupToolView.this.context.getSharedPreferences("cleanup_widget_pref", 0);
    		if(CleanupToolView.this.progress == 0){
    			CleanupToolView.this.progress = pref.getFloat("progress", 0);
    		}
    		if(CleanupToolView.this.remainMemory == 0){
    			CleanupToolView.this.remainMemory = pref.getLong("RemainMemorySize", 0);
    		}
    		CleanupToolView.this.cleaning = true;
    		super.onPreExecute();
    	}
    	
		@Override
		protected Integer doInBackground(Integer... params) {
			// computeMemory fills the task's fields on the background thread; onPostExecute reads
			// them on the UI thread after AsyncTask delivers the result.
			return computeMemory();
		}
		
		@Override
		protected void onPostExecute(Integer result) {
        	super.onPostExecute(result); 
        	if(usedText != null) 
        		usedText.setText(CleanupToolView.this.context.getString(R.string.cleaner_widget_memory_used, usedSizeString));
			if(freeText != null) 
				freeText.setText(CleanupToolView.this.context.getString(R.string.cleaner_widget_memory_free, freeSizeString));
			SharedPreferences pref = CleanupToolView.this.context.getSharedPreferences("cleanup_widget_pref", 0);
			// usedMemorySize holds total minus available, so this is the used fraction, the same
			// measure as update().
			final float progress = usedMemorySize / (float)totalMemorySize;
			pref.edit().putFloat("progress", progress).commit();
			CleanupToolView.this.progress = progress;
			// The count-down starts from the new percent just stored, not from the value the bar
			// showed before.
			animate = Math.round(CleanupToolView.this.progress * 100);
			countUp = 0;
			// memory value from before this cleanup, used for the released amount
			final long previousRemain = CleanupToolView.this.remainMemory;
        	if(pb != null){ 
        		// Each tick is 15 ms, so a result of 60 takes 60 ticks down and 60 up, about 1.8
        		// s, before the toast.
        		pb.postDelayed(new Runnable() {
								public void run() {
									// first count the bar down, then up to the new value
									if(animate > 0 ){
										animate--;
									    pb.setProgress(animate);
									    pb.postDelayed(this, 15);
									} else if(countUp < Math.round(progress * 100)){	
										countUp++;									     
										pb.setProgress(countUp);
										pb.postDelayed(this, 15);			
									} else{
										// Shifting right by 20 divides by 1,048,576; if
										// previousRemain is 3072 of those units and the new used
										// size is 2800, clean is 272 and the release toast shows
										// 272. No change, or a rise in use, gives the
										// nothing-to-release toast.
										int remain = (int) (usedMemorySize >> 20);
										int clean = (int) (previousRemain >> 20) - remain ;
										if(clean <= 0){
											Toast.makeText(CleanupToolView.this.context, R.string.cleaner_widget_toast_have_nothing_to_release, Toast.LENGTH_SHORT).show();								
										}else{
											Toast.makeText(CleanupToolView.this.context,
													CleanupToolView.this.context.getString(R.string.cleaner_widget_toast_have_release, clean), 
													Toast.LENGTH_SHORT).show();
										}
										// The final branch does not repost, so this only drops any
										// other queued copies of this runnable.
										pb.removeCallbacks(this);
									}
							    	
							}
						}, 15);		
			}
    			
			// This runs right after the first post and before the first tick, so the runnable
			// relies on previousRemain rather than this field.
			pref.edit().putLong("RemainMemorySize", usedMemorySize).commit();
			CleanupToolView.this.remainMemory = usedMemorySize;
			// Cleared before the bar animation ends, so another tap can start a new task while the
			// bar is still moving.
			CleanupToolView.this.cleaning = false;
        }
        
		private Integer computeMemory(){
    		
            // update() reads the memory values without this refresh call.
            MemoryInfo.refresh(CleanupToolView.this.context);
            // Calculate RAM Total
            totalMemorySize = MemoryInfo.getTotalMemory();
            // Calculate Used RAM Size:
            usedMemorySize = totalMemorySize - MemoryInfo.getAvailableMemory(CleanupToolView.this.context);
            usedSizeString = MemoryFormatter.format(usedMemorySize);
            freeSizeString = MemoryFormatter.format(MemoryInfo.getAvailableMemory(CleanupToolView.this.context));
        	
    		return 0;
    	}
    	
    }
    

}
