/*
 * Supplies rows for an Android list view from a list of Product objects, each row showing the
 * product's image and name. The flag given at construction picks one of two row layouts for the
 * whole adapter, and getView inflates it only when no recycled view is offered. The adapter keeps
 * the caller's list reference and reads it directly on each call.
 */
package com.elnenia.topreader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class BoxAdapter extends BaseAdapter {
    Context ctx;
    LayoutInflater lInflater;
    ArrayList<Product> objects;
    Boolean doba;


    BoxAdapter(Context context, ArrayList<Product> products, Boolean DOBA) {
        ctx = context;
        doba=DOBA;
        objects = products;
        lInflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // кол-во элементов
    @Override
    public int getCount() {
        return objects.size();
    }

    // элемент по позиции
    @Override
    public Object getItem(int position) {
        return objects.get(position);
    }

    // id по позиции
    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes when items before it are added or removed.
        return position;
    }

    // пункт списка
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // используем созданные, но не используемые view
        View view = convertView;
        // A recycled view is reused as it is; because doba never changes, it already has the
        // chosen layout. Both layouts need ivImage and tvDescr, or findViewById below returns
        // null.
        if (view == null) {
            if (doba){
                view = lInflater.inflate(R.layout.item3, parent, false);
            }else {
                view = lInflater.inflate(R.layout.item, parent, false);
            }
        }

        Product p = getProduct(position);

        // заполняем View в пункте списка данными из книг: наименование, ...
        ((ImageView) view.findViewById(R.id.ivImage)).setImageResource(p.image);
        ((TextView) view.findViewById(R.id.tvDescr)).setText(p.name);
        return view;
    }

    // товар по позиции
    Product getProduct(int position) {
        return ((Product) getItem(position));
    }

}
