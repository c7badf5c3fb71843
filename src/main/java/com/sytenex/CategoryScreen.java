package com.sytenex;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;

public class CategoryScreen extends android.support.v7.app.AppCompatActivity implements FragmentNavigator , ImageListCallback{
    FragmentManager fragmentManager;
    /**
     * Holds one title per fragment shown through showFragment; onBackPressed drops the last one on
     * each pop, so its size tracks the back stack.
     */
    ArrayList<String> titles = new ArrayList<String>();

    @Override
    public void showFragment(Fragment fragment, String title) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.setTransition(R.anim.abc_fade_out);
        transaction.replace(R.id.categoryContainer, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
        // Pushed only after the transaction is queued, pairing one title with each back-stack
        // entry.
        titles.add(title);
    }

    @Override
    public void chooseCategory(String categoryName) {
        // Builds "title1 / title2 / ...##categoryName" and returns it to the caller
        String result = "";
        for(Iterator<String> i = titles.iterator();i.hasNext();) {
            result += i.next();
            if(i.hasNext()) {
                result += " / ";
            }
        }
        // With titles ["A", "B"] and categoryName "x" the result is "A / B##x"; with no titles
        // it is "##x".
        result+="##"+categoryName;
        Intent returnIntent = new Intent();
        returnIntent.putExtra("category", result);
        // When this screen is embedded in a parent activity, the result has to be set on the
        // parent for the caller to receive it.
        if(getParent()==null){
            setResult(RESULT_OK, returnIntent);}
        else{
            getParent().setResult(RESULT_OK, returnIntent);
        }
        finish();
    }

    @Override
    public void openCategory(String categoryName, int majorCategoryId) {
        
    }

    @Override
    public void onSuggestionsReady(ArrayList<String> images) {
        // The layout, and with it the container, exists only from here on. The first fragment is
        // added without a back-stack entry, so Back on it reaches super.
        setContentView(R.layout.activity_category_screen);
        try {
            fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.categoryContainer, new AdCategoryFragment(images));
            transaction.commit();
        } catch(Exception e) {
            
        }
    }
    
    @Override
    public void onBackPressed() {
        if(getFragmentManager().getBackStackEntryCount()>0) {
            // Popped immediately so the stack count and titles shrink in the same call.
            getFragmentManager().popBackStackImmediate();
            titles.remove(titles.size()-1);
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // onSuggestionsReady builds the fragments anew, so a recreated screen restores none of the old
        // ones: a restored back stack would outlive titles, which starts empty again.
        super.onCreate(null);

         // Requires a "title" extra. The layout is not set until onSuggestionsReady runs.
         String title=getIntent().getExtras().get("title").toString();
		   KeywordSearchTask task = new KeywordSearchTask(CategoryScreen.this, title);
		   task.setListener(CategoryScreen.this);
		   task.execute();
    }
}
