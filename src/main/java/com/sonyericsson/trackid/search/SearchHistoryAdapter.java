/*
 * Shows the search history as a RecyclerView list of rows inflated from search_list_history.
 * Tapping a row makes its text the current search string through SearchString. Tapping its close
 * view removes that entry through SearchHistory, which then notifies its listeners. The adapter
 * only reads the list passed to setData.
 */
package com.sonyericsson.trackid.search;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.TrackIdApplication;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.when.When;

import java.util.List;

public class SearchHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public static class ViewHolder extends RecyclerView.ViewHolder {
            private TextView mTextView;
            /**
             * Set on each bind; the click listeners read these fields at click time, so a recycled
             * holder acts on the entry it currently shows.
             */
            private int mIndex;
            private String mText;

            public ViewHolder(View view) {
                super(view);
                mTextView = Find.view(view, R.id.text);
                View close = Find.view(view, R.id.close);
                When.clicked(view, setSearchString());
                When.clicked(close, removeHistoryItem());
            }

            public void setTextAndIndex(String text, int index) {
                mText = text;
                mIndex = index;
                mTextView.setText(text);
            }

            private View.OnClickListener setSearchString() {
                return new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SearchString.set(mText);
                    }
                };
            }

            private View.OnClickListener removeHistoryItem() {
                return new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removes by the bound adapter position, which matches SearchHistory's own
                        // index only when setData received a list in the same order as
                        // SearchHistory.get().
                        SearchHistory.remove(mIndex);
                    }
                };
            }
        }

        private List<String> data;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(TrackIdApplication.getAppContext());
            // attachToRoot is false because RecyclerView attaches the row itself.
            View view = inflater.inflate(R.layout.search_list_history, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.setTextAndIndex((String) getItem(position), position);
        }

        @Override
        public int getItemCount() {
            // A null list, before setData, shows as empty, which also keeps getItem from being
            // called on null.
            return data == null ? 0 : data.size();
        }

        public void setData(List<String> history) {
            data = history;
            notifyDataSetChanged();
        }

        private Object getItem(int position) {
            return data.get(position);
        }
    }
