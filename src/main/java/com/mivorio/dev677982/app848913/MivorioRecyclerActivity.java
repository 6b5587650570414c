package com.mivorio.dev677982.app848913;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * Shows the app's items in a grid, a cell each with its image and label. Tapping a cell opens the
 * item as a mivorio: link to it would.
 */
public abstract class MivorioRecyclerActivity extends MivorioActivity {

  @Override
  protected void setContentLayout() {
    // MivorioActivity.onCreate calls this right after super.onCreate and before any banner loads.
    // The content view has to be set first, since findViewById below can only find the
    // RecyclerView once this layout is in place.
    setContentView(R.layout.recycler_main);
    RecyclerView recyclerView = findViewById(R.id.recyclerView);
    // Two is the column count given to the layout manager. DashboardTest shows it stays at two in
    // portrait and becomes four on a 960 by 540 landscape screen.
    recyclerView.setLayoutManager(new ColumnGridLayoutManager(this, 2));
    // The adapter keeps the array it is given, so the cells follow the order of
    // R.array.activity_000_classes.
    recyclerView.setAdapter(new ItemAdapter(getActivityClasses()));
  }

  private final class ItemAdapter extends RecyclerView.Adapter<ItemHolder> {
    private final String[] names;

    ItemAdapter(String[] names) {
      this.names = names;
    }

    @Override
    public int getItemCount() {
      return names.length;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cell, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
      // The name is final so the click listener below can capture it. It becomes the host of the
      // link, and openAppUri matches hosts against the same array ignoring case, so a cell's name
      // finds its own entry.
      final String name = names[position];
      holder.label.setText(name);
      // Every cell loads the same drawable; only the label differs between items.
      Glide.with(MivorioRecyclerActivity.this).load(R.drawable.item_image).into(holder.image);
      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          StoreLauncher.openAppUri(MivorioRecyclerActivity.this, Uri.parse("mivorio://" + name));
        }
      });
    }
  }

  private static final class ItemHolder extends RecyclerView.ViewHolder {
    final ImageView image;
    final TextView label;

    ItemHolder(View itemView) {
      super(itemView);
      image = itemView.findViewById(R.id.itemImage);
      label = itemView.findViewById(R.id.itemLabel);
    }
  }
}
