/*
 * Supplies the autocomplete popup for a command input and filters a fixed list of command
 * suggestions as the user types. onQuery picks matches from availableCommands and hands them to
 * the inner Adapter. The Adapter renders each suggestion's command, arguments and description, or
 * a single no_commands_found row when there is nothing to show. Tapping a row passes its
 * suggestion to the base class through dispatchClick. onQuery updates the adapter reference stored
 * by instantiateAdapter, so queries rely on that call having run first.
 */
package net.torvotix.craftcontrol.Objects.AutoCompletePresenters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.otaliastudios.autocomplete.RecyclerViewPresenter;

import java.util.ArrayList;
import java.util.List;

import net.torvotix.craftcontrol.Objects.CommandSuggestion;
import net.torvotix.craftcontrol.R;

public class CommandPresenter extends RecyclerViewPresenter<CommandSuggestion>
{
    private static final String TAG = "CommandPresenter";
    private Adapter adapter;
    private List<CommandSuggestion> availableCommands;

    public CommandPresenter(Context context, List<CommandSuggestion> availableCommands)
    {
        super(context);

        this.availableCommands = availableCommands;
    }

    @Override
    protected PopupDimensions getPopupDimensions()
    {
        PopupDimensions dims = new PopupDimensions();
        dims.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dims.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The popup spans the parent's width and sizes to its rows, but grows no taller than 600.
        dims.maxHeight = 600;
        return dims;
    }

    @Override
    protected RecyclerView.Adapter instantiateAdapter()
    {
        // Kept in a field because onQuery pushes filtered data into this same adapter instance.
        adapter = new Adapter();
        return adapter;
    }

    @Override
    protected void onQuery(CharSequence query)
    {
        // A null or empty query shows every available command.
        if (query != null && !query.toString().isEmpty())
        {
            String query_s = query.toString();
            List<CommandSuggestion> results = new ArrayList<>();

            // Once the input contains a space, the first word is treated as a complete command:
            // "give Steve" keeps only suggestions whose command equals "give", so its argument
            // hints stay visible while arguments are typed.
            if (query_s.contains(" "))
            {
                String desiredCommand = query_s.substring(0, query_s.indexOf(" "));
                for (CommandSuggestion suggestion : availableCommands)
                {
                    if (suggestion.getCommand().equals(desiredCommand))
                        results.add(suggestion);
                }
            } else
            {
                // Without a space the input is a case-sensitive prefix, so "gi" matches "give" but
                // not "gamerule".
                for (CommandSuggestion suggestion : availableCommands)
                {
                    if (suggestion.getCommand().startsWith(query_s))
                        results.add(suggestion);
                }
            }

            adapter.setData(results);
        } else
        {
            // The adapter receives the caller's list itself rather than a copy, so later changes
            // to that list show on the next refresh.
            adapter.setData(this.availableCommands);
        }
        // setData only swaps the reference, and this call makes the RecyclerView redraw with the
        // new data.
        adapter.notifyDataSetChanged();
    }

    protected class Adapter extends RecyclerView.Adapter<Adapter.Holder>
    {
        private List<CommandSuggestion> data;

        protected void setData(List<CommandSuggestion> data)
        {
            this.data = data;
        }

        @Override
        public int getItemCount()
        {
            // An empty result still reports one row so that the placeholder message can be shown.
            return isEmpty() ? 1 : this.data.size();
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // attachToRoot is false because the RecyclerView attaches the row itself.
            return new Holder(LayoutInflater.from(getContext()).inflate(R.layout.list_command_suggestion, parent, false));
        }

        private boolean isEmpty()
        {
            return data == null || data.isEmpty();
        }

        @Override
        public void onBindViewHolder(Holder holder, int position)
        {
            if (isEmpty())
            {
                holder.command.setText(R.string.no_commands_found);
                holder.arguments.setText(null);
                holder.description.setText(null);

                // Holders are recycled, so the click listener from a previous suggestion is
                // removed and the placeholder row cannot dispatch it.
                holder.root.setOnClickListener(null);

                return;
            }

            // Here position stays within data, because getItemCount returned its size when it is
            // not empty.
            final CommandSuggestion suggestion = this.data.get(position);
            holder.command.setText(suggestion.getCommand());
            holder.arguments.setText(suggestion.getArguments());
            holder.description.setText(suggestion.getDescription());

            holder.root.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // suggestion is captured as final, so each row reports the suggestion it was
                    // bound to.
                    dispatchClick(suggestion);
                }
            });
        }

        protected class Holder extends RecyclerView.ViewHolder
        {
            private View root;
            private TextView command;
            private TextView arguments;
            private TextView description;

            Holder(View itemView)
            {
                super(itemView);

                this.root = itemView;
                this.command = itemView.findViewById(R.id.command);
                this.arguments = itemView.findViewById(R.id.arguments);
                this.description = itemView.findViewById(R.id.description);
            }
        }
    }
}
