/*
 * Wraps an ItemStack model as a FastAdapter row. The library inflates list_item_stack, builds the
 * ViewHolder from it, calls bindView to fill the name and amount, and calls unbindView when the
 * view is recycled.
 */
package net.torvotix.craftcontrol.Objects.AdapterItems;

import android.view.View;
import android.widget.TextView;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.items.ModelAbstractItem;

import java.util.List;

import net.torvotix.craftcontrol.Objects.ItemStack;
import net.torvotix.craftcontrol.R;

/**
 * List row for one ItemStack: its display name and, once chosen, its amount.
 */
public class ItemStackItem extends ModelAbstractItem<ItemStack, ItemStackItem, ItemStackItem.ViewHolder>
{
    public ItemStackItem(ItemStack itemStack)
    {
        super(itemStack);
    }

    @Override
    public ViewHolder getViewHolder(View v)
    {
        return new ViewHolder(v);
    }

    @Override
    public int getLayoutRes()
    {
        return R.layout.list_item_stack;
    }

    @Override
    public int getType()
    {
        // A resource id serves as the view type, keeping this row kind apart from others in the
        // same adapter.
        return R.id.item_stack_item_id;
    }

    protected static class ViewHolder extends FastAdapter.ViewHolder<ItemStackItem>
    {
        TextView name;
        TextView amount;

        public ViewHolder(View view)
        {
            super(view);

            name = view.findViewById(R.id.name);
            amount = view.findViewById(R.id.amount);
        }

        @Override
        public void bindView(ItemStackItem item, List<Object> payloads)
        {
            ItemStack itemStack = item.getModel();
            // The display name is shown, not the name that give commands use.
            name.setText(itemStack.getDisplayName());
            // Items in the pick list have no amount yet, so none is shown.
            amount.setText(itemStack.getAmount() > 0 ? String.valueOf(itemStack.getAmount()) : null);
        }

        @Override
        public void unbindView(ItemStackItem item)
        {
            name.setText(null);
            // Both texts are cleared so a recycled view never shows the previous stack.
            amount.setText(null);
        }
    }
}
