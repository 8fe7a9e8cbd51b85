/*
 * Click listener that opens CompanyProfileFragment for one order. The order's company id and prize
 * id go into the arguments, and the window is shown through the fragment's MainActivity.
 */
package app.screens;

import android.os.Bundle;
import android.view.View;

import app.model.Order;

/**
 * Listener, which opens {@link CompanyProfileFragment} for the order's company and prize
 */
 public class OrderPrizeClickListener implements View.OnClickListener
    {
        public final OrderHistoryFragment fragment;
        public final Order order;

        public OrderPrizeClickListener(OrderHistoryFragment fragment, Order order)
        {
            this.fragment = fragment;
            this.order = order;
        }

        @Override
        public void onClick(View view)
        {
            // Without both a company and a prize there are no ids to pass, so the click does
            // nothing.
            if (order.company != null && order.prize != null) {
                // open Company profile
                CompanyProfileFragment fragment = new CompanyProfileFragment();

                Bundle args = new Bundle();
                args.putLong("companyId", order.company.id);
                args.putLong("startPrizeId", order.prize.id);
                fragment.setArguments(args);

                // The local named fragment shadows the field, so this.fragment is needed to reach
                // the hosting OrderHistoryFragment.
                this.fragment.getMainActivity().showWindow(fragment, true);
            }
        }
    }
