/*
 * Lists stored favourites and lets the user open or swipe away each one. onCreate reads all rows
 * through FavosDataSource, closes it again and hands the list to FavoAdapter. A swipe removes the
 * item from the adapter, from values and from the database. A tap opens the item's detail page in
 * WebviewActivity. The datasource field is reopened in onResume and closed in onPause.
 */
package com.ixvevel.vvv.android.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.google.analytics.tracking.android.EasyTracker;

import de.timroes.swipetodismiss.SwipeDismissList;

import java.util.ArrayList;
import java.util.List;

public class FavoActivity extends SherlockActivity {
    private FavosDataSource datasource;
    private List<Favo> values;
    private FavoAdapter adapter;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favo);
		setTitle("Favorieten");
		
		this.datasource = new FavosDataSource(this);
		this.datasource.open();

	    values = datasource.getAllFavos();

	    datasource.close();
	    
	    // The cast relies on getAllFavos building an ArrayList, which FavosDataSource does.
	    this.adapter = new FavoAdapter(this, R.layout.favo_item, (ArrayList<Favo>) this.values);
	    
	    ListView lv = (ListView) findViewById(android.R.id.list);
	    
	    SwipeDismissList.OnDismissCallback cb = new SwipeDismissList.OnDismissCallback() {
	 
	        // The item is removed from the adapter and from values, which onItemClick indexes by
	        // position, before its row is deleted by id. No Undoable is returned.
	        public SwipeDismissList.Undoable onDismiss(ListView listView, int position) {
	            Favo i = FavoActivity.this.adapter.listArray.get(position);
	            FavoActivity.this.adapter.remove(i);
	            values.remove(i);
	            
	            // A new datasource replaces the field, so later onResume and onPause calls open
	            // and close this instance.
	            datasource = new FavosDataSource(FavoActivity.this);
	    		datasource.open();
	    		datasource.deleteFavo(i);
	    		datasource.close();
	            
	    		return null;
	        }
			@Override
			public SwipeDismissList.Undoable onDismiss(AbsListView listView, int position) {
				return onDismiss((ListView) listView, position);
			}
			
	    };
	 
	    new SwipeDismissList(
	        lv,
	        cb,
	        SwipeDismissList.UndoMode.SINGLE_UNDO);
	    
		lv.setAdapter(this.adapter);
	    
	    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) { 
                   String base_url = getResources().getString(R.string.url_base);
   				   // Builds base_url + "poi-detail.html?poiID=" + the tapped favourite's poiID,
   				   // which WebviewActivity receives as the "url" extra.
   				   String url = base_url + "poi-detail.html?poiID=" + values.get(position).getPoiID();
   				   Intent intent = new Intent(FavoActivity.this, WebviewActivity.class);
   				   intent.putExtra("url",url);
   				   startActivity(intent);
            } 
         });
	 
	}
	
	@Override
	protected void onResume() {
	    datasource.open();
	    super.onResume();
	}

	@Override
	protected void onPause() {
	    datasource.close();
	    super.onPause();
	}
	
	@Override  
    public void onStart() {  
      super.onStart();  
      EasyTracker.getInstance().activityStart(this);
      EasyTracker.getTracker().sendView("Favorieten");
    }
    
    @Override
    public void onStop() {
      super.onStop();
      EasyTracker.getInstance().activityStop(this);
    }
}
