package app.ui;

import android.view.View;

import app.model.Bill;

public class CompanyPolicyClickListener implements View.OnClickListener
{
    public final ReceiptBillAdapter owner;
    public final Bill item;

    public CompanyPolicyClickListener(ReceiptBillAdapter owner, Bill item)
    {
        super();
        this.owner = owner;
        this.item = item;
    }
    
    @Override
    public void onClick(View v)
    {
        // Forwards this bill to onPolicyClick. It does nothing when no listener is set.
        if (this.owner.listener != null)
        {
            this.owner.listener.onPolicyClick(this.item);
        }
    }

}
