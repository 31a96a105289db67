package com.poliveira.parallaxrecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Stand-in for ParallaxRecyclerAdapter, which no registry serves. Row 0 is the header given to
 * setParallaxHeader, which moves at half the scroll speed; the rows after it come from the *Impl
 * methods, whose positions start at 0 with the first row under the header.
 */
public abstract class ParallaxRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_HEADER = 1;

    private View header;

    /**
     * The rows are the caller's list; the *Impl methods read it.
     */
    public ParallaxRecyclerAdapter(List<T> data) {
    }

    public abstract void onBindViewHolderImpl(RecyclerView.ViewHolder viewHolder, ParallaxRecyclerAdapter<T> adapter, int position);

    public abstract RecyclerView.ViewHolder onCreateViewHolderImpl(ViewGroup viewGroup, ParallaxRecyclerAdapter<T> adapter, int viewType);

    public abstract int getItemCountImpl(ParallaxRecyclerAdapter<T> adapter);

    public void setParallaxHeader(final View header, RecyclerView view) {
        this.header = header;
        view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Moving down by half of what has scrolled past the top leaves it at half speed.
                header.setTranslationY(-header.getTop() / 2f);
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? VIEW_TYPE_HEADER : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_HEADER) {
            return new RecyclerView.ViewHolder(header) {
            };
        }
        return onCreateViewHolderImpl(parent, this, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position > 0) {
            onBindViewHolderImpl(holder, this, position - 1);
        }
    }

    @Override
    public int getItemCount() {
        return getItemCountImpl(this) + 1;
    }
}
