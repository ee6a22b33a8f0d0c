/*
 * Base fragment showing a RecyclerView with a progress view and an empty-state text, all found in
 * initViews from the fragment_recycler layout. Subclasses supply the adapter through attachAdapter
 * or assignAdapter and switch between loading, content and empty states with showContent or
 * showContentOrEmpty. attachAdapter also registers this fragment as the adapter's selection
 * listener, so item clicks come back through ClickableViewHolder.ItemClickListener.
 */
package us.renmeto.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import us.renmeto.appbackup.R;
import us.renmeto.adapters.SelectableRecyclerAdapter;
import us.renmeto.holders.ClickableViewHolder;

public abstract class RecyclerFragment<T extends SelectableRecyclerAdapter<?, ?, ?>> extends
		ContentFragment
		implements ClickableViewHolder.ItemClickListener
{
	protected RecyclerView recyclerView;
	protected T adapter;

	private View progressView;
	private TextView emptyText;

	@Override protected void onActivityAttached(final AppCompatActivity activity)
	{
		adapter = null;

		if (adapter != null) { attachAdapter(adapter); }
	}

	@Override
	protected final void initViews(final View rootView, final Bundle savedInstanceState)
	{
		recyclerView = rootView.findViewById(R.id.recycler_view);
		progressView = rootView.findViewById(R.id.progress);
		emptyText = rootView.findViewById(R.id.empty_text);

		// The views are looked up first so the subclass hook can already use them.
		onContentViewCreated(rootView, savedInstanceState);
	}

	protected void onContentViewCreated(final View rootView, final Bundle savedInstanceState) {}

	protected final void showContent(final boolean loading)
	{
		// A count of 1 only means non-empty, so the empty text is hidden.
		showContentOrEmpty(loading, 1);
	}

	/**
	 * While loading, only the progress view is visible. Otherwise the list is shown,
	 * with the empty text only when count is 0.
	 */
	protected final void showContentOrEmpty(final boolean loading, final int count)
	{
		if (loading)
		{
			progressView.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.GONE);
			emptyText.setVisibility(View.GONE);
			return;
		}

		if (count == 0)
		{
			emptyText.setVisibility(View.VISIBLE);
		}
		else
		{
			emptyText.setVisibility(View.GONE);
		}

		progressView.setVisibility(View.GONE);
		recyclerView.setVisibility(View.VISIBLE);
	}

	public final void setLayoutManager(final RecyclerView.LayoutManager manager)
	{
		recyclerView.setLayoutManager(manager);
	}

	public final void attachAdapter(final T adapter)
	{
		this.adapter = adapter;

		// An adapter already set on the view is kept, and only the field and the listener change;
		// assignAdapter replaces the view's adapter instead and registers no listener.
		if (recyclerView.getAdapter() == null) { recyclerView.setAdapter(adapter); }

		this.adapter.setSelectionListener(this);
	}

	public final void assignAdapter(final T adapter)
	{
		this.adapter = adapter;
		recyclerView.setAdapter(adapter);
	}

	@Override protected View createContentView(final LayoutInflater inflater,
											   final ViewGroup container)
	{
		return inflater.inflate(R.layout.fragment_recycler, container, false);
	}
}
