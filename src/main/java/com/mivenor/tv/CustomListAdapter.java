/*
 * Lists names with an icon per row: ArrayAdapter builds each row from itens_menu and puts the name
 * in Itemname, then getView sets the row's icon to the drawable at the same position.
 */
package com.mivenor.tv;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

public class CustomListAdapter extends ArrayAdapter<String> {

    /**
     * Indexed by row position, so it needs at least as many entries as the names array, or getView
     * throws.
     */
    private final Drawable[] icones;

    public CustomListAdapter(Context context, String[] nomes, Drawable[] icones) {
        super(context, R.layout.itens_menu, R.id.Itemname, nomes);
        this.icones = icones;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View linha = super.getView(position, convertView, parent);
        ((ImageView) linha.findViewById(R.id.icon)).setImageDrawable(icones[position]);
        return linha;
    }
}
