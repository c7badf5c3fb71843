/*
 * Browses categories like Category_Activity, but starts from CategoryFragment and has no ads or
 * exit dialog. openCategory stores the looked-up id and major id in the "ParentId" preferences
 * before it branches. For a leaf, chooseCategory reads those values back and starts one of two
 * listing activities; any other category opens a CategoryListFragment on the back stack. Back
 * always returns to a new Category_Activity.
 */
package com.sytenex;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

public class Category_Activity1 extends Activity implements FragmentNavigator {
    /**
     * Set in onCreate before showFragment or openCategory can use it.
     */
    FragmentManager fragmentManager;
    int selectedIndex = 0;
    @Override
    public void showFragment(Fragment fragment,String title) {
    	
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.containerFrame, fragment);
        transaction.addToBackStack(null);

        transaction.commit();
        
    }

	@Override
	public void chooseCategory(String categoryName) {
			
		// Reads the ids that openCategory commits just before calling here; "catname" is the name.
		String curr_majorcat_id = getSharedPreferences("ParentId", MODE_PRIVATE).getString("majorCatId", "");
		String curr_catid = getSharedPreferences("ParentId", MODE_PRIVATE).getString("nextCatId", "");
		
		// Categories 422 and 661 are shown in the listing without images
		if(curr_majorcat_id.equals("422") || curr_majorcat_id.equals("661"))
		{
		Intent intent= new Intent(Category_Activity1.this, Non_Image_Listing.class);
		intent.putExtra("item", curr_catid);
		intent.putExtra("catname", categoryName);
		intent.putExtra("majorCatid", curr_majorcat_id);
		startActivity(intent);
		finish();
		}
		else{
		Intent intent= new Intent(Category_Activity1.this, Category_Listing.class);
		intent.putExtra("item", curr_catid);
		intent.putExtra("catname", categoryName);
		startActivity(intent);
		finish();}
	}

	@Override
	public void openCategory(String categoryName, int majorCategoryId) {

		SuggestionDatabase db = new SuggestionDatabase(this);
		// Kept as a String and stored unchanged, so it is written to the preferences before the
		// parse below is tried.
		String id= db.getCategoryId(categoryName);
		String majorCat_id=Integer.toString(majorCategoryId);
			
	    SharedPreferences.Editor prefs = getSharedPreferences("ParentId", MODE_PRIVATE).edit();
		prefs.putString("majorCatId", majorCat_id);
		prefs.putString("nextCatId", id);
		// Committed before chooseCategory, which reads it back.
		prefs.commit();
		
		// A non-numeric id throws NumberFormatException here, after the preferences have already
		// been committed.
		int categoryId= Integer.parseInt(id);
  	  if(db.isLeafCategory(categoryId)){
			chooseCategory(categoryName);
  	  }
  	  else{

		// Replaces the current fragment and adds it to the back stack; onBackPressed never pops
		// that stack.
		CategoryListFragment fragment=new CategoryListFragment(categoryId,majorCategoryId);
  	  FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.containerFrame, fragment);
        transaction.addToBackStack(null);

        transaction.commit();
}
	}

    
    @Override
    public void onBackPressed() {

    	// Skips the fragment back stack: any back press starts a new Category_Activity and closes
    	// this screen, however deep the user has gone.
    	startActivity(new Intent(this, Category_Activity.class));
		finish();
    	
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.nearme_category);
		 fragmentManager = getFragmentManager();
	      
	        // A recreated screen gets its fragments back from the saved state.
	        if (savedInstanceState == null) {
		        FragmentTransaction transaction = fragmentManager.beginTransaction();
		        transaction.add(R.id.containerFrame,new CategoryFragment());
		        transaction.commit();
	        }

	}

}
