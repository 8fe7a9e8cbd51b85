/*
 * On click, opens the profile of the company given at construction, through
 * MessageWindow.openCompanyProfile for the stored window.
 */
package app.screens;

import android.view.View;

import app.model.Company;

public class RewardItemClickListener implements View.OnClickListener
{
    public final MessageWindow window;
    public final Company program;

    public RewardItemClickListener(MessageWindow window, Company program)
    {
        this.window = window;
        this.program = program;
    }

    @Override
    public void onClick(View v)
    {
        MessageWindow.openCompanyProfile(window, this.program);
    }
}
