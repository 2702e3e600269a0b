/*
 * Lets the user tick which track items are shown for one activity type, and saves the choice. The
 * option key comes in the intent from TrackActivity. The list rows are the item_desc strings in
 * order, and a row's position is the index stored through TrackConfig. OK stores the checked
 * positions and also returns them in EXTRA_OPTIONS with RESULT_OK. Cancel finishes with the
 * default canceled result, which TrackActivity ignores.
 */
package com.zendavex.cardioconnect.gps.track;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zendavex.cardioconnect.R;
import com.zendavex.library.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class OptionsActivity extends ListActivity {
	private static final String TAG = "OptionsActivity";
	
	public static final String EXTRA_OPTIONS = "extra_options";
	
	private ListView optionsListView;  
	private String selectedTabOptionKey;

	@Override  
	protected void onCreate(Bundle savedInstanceState) {  
	    super.onCreate(savedInstanceState);  
	    setContentView(R.layout.track_options);
	    initListView();
	}  
	
	  
	private void initListView(){
		SparseArray<String> itemDescsArray = ResourceUtil.parseStringArray(this, R.array.item_desc);
		
		String itemDescs[] = new String[itemDescsArray.size()];
		for(int i=0; i<itemDescsArray.size(); i++){
			itemDescs[i] = itemDescsArray.valueAt(i);
		}
        ArrayAdapter<String> itemsArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_checked, itemDescs);
        setListAdapter(itemsArrayAdapter);
	    optionsListView = getListView();
	    optionsListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	    
	    
	    // The key names one type's stored option. getOption gives the stored positions, the
	    // item_filter defaults when nothing is stored, or an empty array when every item was
	    // cleared.
	    selectedTabOptionKey = this.getIntent().getStringExtra(TrackActivity.EXTRA_OPTION_KEY);
	    int checkedIndexs[] = TrackConfig.getOption(selectedTabOptionKey);
	    for(int i=0; checkedIndexs!=null&&i<checkedIndexs.length; i++){
	        optionsListView.setItemChecked(checkedIndexs[i], true);
	    }
	}

	
	public void onClick(View v){
		switch(v.getId()){
		// Finishing without setResult leaves RESULT_CANCELED, so nothing is saved and the caller
		// keeps its grid.
		case R.id.btn_cancel:
			finish();
			break;
		case R.id.btn_ok:
			doOk();
			break;
		default: break;
		}
	}
	
	private void doOk(){
	    // The array also holds rows that were toggled off, each with a false value, so the value
	    // has to be tested. Its keys come in ascending order, so the saved indexes are sorted.
	    SparseBooleanArray checkArray = optionsListView.getCheckedItemPositions();  
	    
	    Log.i(TAG, String.format("checkedArray count=%d", checkArray.size()));
	    
	    List<Integer> indexList = new ArrayList<Integer>();
	    // collect the positions that are still checked
	    for (int i = 0; i < checkArray.size(); i++) {  
	        int key = checkArray.keyAt(i);  
	        if(checkArray.get(key)){
	        	indexList.add(key);
	        	Log.d(TAG, "checked index=" + key);
	        }
	    }
	    
	    
	    	
	    int indexs[] = new int[indexList.size()];
	    for(int i=0; i<indexList.size(); i++){
	    	indexs[i] = indexList.get(i);
	    }
		// The option is saved before returning, so the caller reads the new choice from
		// TrackConfig rather than from the extra.
		TrackConfig.setOption(selectedTabOptionKey, indexs);
		
		Intent intent = new Intent();
		intent.putExtra(EXTRA_OPTIONS, indexs);
		setResult(RESULT_OK, intent);
		finish();
	}
}
