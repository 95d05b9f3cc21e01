/*
 * Caches child views by id in a SparseArray kept as the parent view's tag, so later lookups on a
 * recycled row skip findViewById.
 */
package com.prinodex.shanghailuzheng.adapters;

import android.util.SparseArray;
import android.view.View;

/**
 * 公用View缓存，高效，易用
 */
public class CommonViewHolder {
	
	public static <T extends View> T get(View view, int id) {  
	    // The tag must be empty or this cache; a tag of another type makes this cast throw.
	    SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();  
	    if(viewHolder == null) {  
	        viewHolder = new SparseArray<View>();  
	        view.setTag(viewHolder);  
	    }  
	    View childView = viewHolder.get(id);  
	    if(childView == null) {  
	        childView = view.findViewById(id);  
	        viewHolder.put(id, childView);  
	    }  
	    return (T) childView;  
	} 
	
}
