/*
 * Finds category paths for a search query on a background thread and hands the result to an
 * ImageListCallback on the main thread. searchKeywords drops filler words and then asks
 * SuggestionDatabase for paths in stages: the whole query, every three-word run, every two-word
 * run, and finally each single word, stopping at the first stage that finds something. When more
 * than four paths come back, they are ranked by how many query words appear in each path's last
 * segment, and the best four are kept. setListener must be called before the task finishes,
 * because onPostExecute passes the result straight to the listener.
 */
package com.sytenex;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class KeywordSearchTask extends AsyncTask<Void, Void, ArrayList<String>> {
    Context context;
    String query;
    ImageListCallback listener;

    public KeywordSearchTask(Context context, String query) {
        super();
        this.context = context;
        this.query = query;
    }

    protected ArrayList<String> searchKeywords(Void... voids) {
        SuggestionDatabase suggestionDatabase = new SuggestionDatabase(context);
        boolean found = false;
        ArrayList<String> suggestions;
        // Each filler word, along with the spaces around it, becomes a single space; matching is
        // whole-word and case-sensitive, so "car for sale in pune" becomes "car pune" while "For"
        // and "input" are left untouched.
        query = query.replaceAll("\\s*\\bgood\\b\\s*", " ");
        query = query.replaceAll("\\s*\\bfor\\b\\s*", " ");
        query = query.replaceAll("\\s*\\brent\\b\\s*", " ");
        query = query.replaceAll("\\s*\\bsell\\b\\s*", " ");
        // The & and - patterns need word characters on both sides, so "a&b" becomes "a b" while a
        // spaced " & " stays.
        query = query.replaceAll("\\s*\\b&\\b\\s*", " ");
        query = query.replaceAll("\\s*\\b-\\b\\s*", " ");
        query = query.replaceAll("\\s*\\bsale\\b\\s*", " ");
        query = query.replaceAll("\\s*\\bin\\b\\s*", " ");
        query = query.replaceAll("\\s*\\bto\\b\\s*", " ");
        query = query.replaceAll("\\s*\\bnew\\b\\s*", " ");
        query = query.replaceAll("\\s*\\bad\\b\\s*", " ");
        query = query.replaceAll("\\s*\\bof\\b\\s*", " ");
        query = query.replaceAll("'", "");
        query = query.trim();

        suggestions = suggestionDatabase.getCategoryPaths(query);
        // A non-null list from the database counts as a match; each later stage runs only while
        // nothing has been found.
        if (suggestions != null) found = true;

        String[] words = query.split(" ");

        // The length checks count characters, but the loops still need enough words: for "red
        // honda city" this stage tries only "red honda city", and the next tries "red honda" and
        // then "honda city".
        if (query.length() > 3 && !found) {
            for (int i = 2; i < words.length; i++) {
                suggestions = suggestionDatabase.getCategoryPaths(words[i - 2] + " " + words[i - 1] + " " + words[i]);
                if (suggestions != null) {
                    found = true;
                    break;
                }
            }
        }
        if (query.length() > 2 && !found) {
            for (int i = 1; i < words.length; i++) {
                suggestions = suggestionDatabase.getCategoryPaths(words[i - 1] + " " + words[i]);
                if (suggestions != null) {
                    found = true;
                    break;
                }
            }
        }

        if (!found) {
            suggestions = new ArrayList<String>();

            // The paths for every word are merged; removeAll before addAll keeps each path once
            // and moves a repeated one to the end. If no word matches, an empty list is returned
            // rather than null.
            for (String word : words) {
                ArrayList<String> paths = suggestionDatabase.getCategoryPaths(word);
                if (paths != null) {
                    suggestions.removeAll(paths);
                    suggestions.addAll(paths);
                    found = true;
                }
            }
        }

        if (found) {
            int count = suggestions.size();

            // A list of four or fewer paths is returned unsorted.
            if (count > 4) {
                for (int i = 0; i < words.length; i++)
                    words[i] = words[i].toLowerCase();

                // Orders paths by how many query words their last segment contains
                Collections.sort(suggestions, new Comparator() {
                    public int compareByRelevance(String a, String b) {
                        int ia = 0, ib = 0;
                        String[] as = a.split(">");
                        String[] bs = b.split(">");
                        a = as[as.length - 1].trim().toLowerCase();
                        b = bs[bs.length - 1].trim().toLowerCase();

                        for (int i = 0; i < words.length; i++) {
                            // A word counts when it stands alone inside the segment or begins or
                            // ends it, e.g. the words honda and city give "Honda City" a score of
                            // 2 and "Honda" a score of 1; startsWith and endsWith also match part
                            // of a word, so "car" counts in "cars".
                            if (a.contains(" " + words[i] + " ") || a.startsWith(words[i]) || a.endsWith(words[i])) ia++;
                            if (b.contains(" " + words[i] + " ") || b.startsWith(words[i]) || b.endsWith(words[i])) ib++;
                        }

                        // The ascending order puts the highest scores last, which is why the
                        // result is read from the end of the list.
                        if (ia > ib) return 1;
                        else if (ia < ib) return -1;
                        return 0;
                    }

                    @Override
                    public int compare(Object a, Object b) {
                        String sa = (String) a;
                        String sb = (String) b;
                        return compareByRelevance(sa, sb);
                    }
                });
                ArrayList<String> result = new ArrayList<String>();
                // Adds the four highest-ranked paths, best first; Collections.sort is stable, so
                // among equal scores the later database entries come first here.
                result.add(suggestions.get(count - 1));
                result.add(suggestions.get(count - 2));
                result.add(suggestions.get(count - 3));
                result.add(suggestions.get(count - 4));
                return result;
            }
        }
        return suggestions;
    }

    public void setListener(ImageListCallback listener) {
        this.listener = listener;
    }

    public void deliverResults(ArrayList<String> result) {
        super.onPostExecute(result);
        // listener must have been set beforehand; this runs on the main thread through
        // onPostExecute.
        listener.onSuggestionsReady(result);
    }

    @Override
    protected ArrayList<String> doInBackground(Void... voids) {
        return searchKeywords(voids);
    }

    @Override
    public void onPostExecute(ArrayList<String> result) {
        deliverResults(result);
    }
}
