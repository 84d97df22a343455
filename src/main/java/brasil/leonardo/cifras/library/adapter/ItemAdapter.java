package brasil.leonardo.cifras.library.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Shows each Item as its icon followed by its title and tells the listener which one was tapped.
 */
public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ViewHolder> {

	public interface ItemListener {
		void onItemClick(Item item);
	}

	private List<Item> items;
	private ItemListener listener;

	public ItemAdapter(List<Item> items, ItemListener listener) {
		this.items = items;
		this.listener = listener;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		TextView textView = new TextView(parent.getContext());
		textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setPadding(20, 20, 20, 20);
		textView.setCompoundDrawablePadding(20);
		return new ViewHolder(textView);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		holder.setItem(items.get(position));
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		private TextView textView;
		private Item item;

		ViewHolder(TextView textView) {
			super(textView);
			this.textView = textView;
			textView.setOnClickListener(this);
		}

		void setItem(Item item) {
			this.item = item;
			textView.setText(item.getTitle());
			textView.setCompoundDrawablesWithIntrinsicBounds(item.getDrawableResource(), 0, 0, 0);
		}

		public void onClick(View view) {
			if (listener != null) {
				listener.onItemClick(item);
			}
		}
	}
}
