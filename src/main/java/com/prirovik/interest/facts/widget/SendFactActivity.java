/*
 * Lets the user type a fact and send it. The button handler passes the text to
 * getFactValidationError, which returns NO_VALIDATION_ERROR or a string resource ID, and stores
 * the result in errorTextID. A valid message goes to InternetUtils.sendNewFact, followed by a
 * confirmation dialog whose OK clears the text box. An invalid one opens an error dialog whose
 * message is read from errorTextID.
 */
package com.prirovik.interest.facts.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.prirovik.interest.facts.widget.utils.InternetUtils;

public class SendFactActivity extends Activity
{
	Context ctx;
	Dialog questionDialog;
	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog.
	 */
	final int AFTER_ADD_DIALOG = 1;
	final int VALIDATION_ERROR_DIALOG = 2;
	ImageButton send_btn;
	TextView message_view;
	/**
	 * The -1 sentinel cannot match the positive R.string IDs that errorTextID holds when there is
	 * an error.
	 */
	final int NO_VALIDATION_ERROR = -1;
    int errorTextID = NO_VALIDATION_ERROR;
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		ctx = this;
        setContentView(R.layout.send_fact_lay);
        message_view = (TextView)findViewById(R.id.user_message);
        send_btn = (ImageButton)findViewById(R.id.send_fact_btn);
        send_btn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
        		String message = message_view.getText().toString();
        		errorTextID = getFactValidationError(message);
        		if(errorTextID == NO_VALIDATION_ERROR)
        		{
        			InternetUtils iu = new InternetUtils(ctx);
        			iu.sendNewFact(message);
        			showDialog(AFTER_ADD_DIALOG);        		
        		}
        		else
        		{
        			// Forces onCreateDialog to run again for the error dialog. The confirmation
        			// dialog needs no such step because its text never changes.
        			removeDialog(VALIDATION_ERROR_DIALOG);
        			showDialog(VALIDATION_ERROR_DIALOG);
        		}
            }
        });
	}
	
    /**
     * Creates questionDialog when fact had been added
     * @return AlertDialog questionDialog
     */
    private AlertDialog createQuestionDialog() 
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setMessage(getString(R.string.after_send_fact))
               .setCancelable(false)
               .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() 
               {
                   public void onClick(DialogInterface dialog, int id) 
                   {
                	   message_view.setText("");
                       dialog.cancel();
                   }
               });
        return builder.create();
    }
    
    /**
     * Creates questionDialog if there is validation error
     * @return AlertDialog questionDialog
     */
    private AlertDialog createValidationErrorDialog() 
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        // The click handler removes the cached dialog first, so the text is that of the last error.
        builder.setMessage(getString(errorTextID))
               .setCancelable(false)
               .setPositiveButton("OK", new DialogInterface.OnClickListener() 
               {
                   public void onClick(DialogInterface dialog, int id) 
                   {
                       dialog.cancel();
                   }
               });
        return builder.create();
    }
    
    protected Dialog onCreateDialog(int id) 
    {
    	// Both known ids also store the new dialog in the questionDialog field. Any other id
    	// returns null.
    	Dialog questionDialog = null;
    	switch(id)
    	{
    		case AFTER_ADD_DIALOG:
    			questionDialog = this.questionDialog = createQuestionDialog();
    			break;
    		case VALIDATION_ERROR_DIALOG:
    			questionDialog = this.questionDialog = createValidationErrorDialog();
    			break;
    		default:
    			break;
    	}
    	return questionDialog;
    }
    
    /**
     * Checks length in UTF-16 chars of the raw text, spaces included: 29 characters gives
     * validation_short_error, 30 through 5000 pass, and 5001 gives validation_long_error. The
     * returned ID doubles as the error dialog's message.
     */
    private int getFactValidationError(String message)
    {
    	final int MIN_FACT_LENGTH  = 30;
		final int MAX_FACT_LENGTH = 5000;
    	int res = NO_VALIDATION_ERROR;
    	if(message.length() < MIN_FACT_LENGTH)
    	{
    		res = R.string.validation_short_error;
    	}
    	else if(message.length() > MAX_FACT_LENGTH)
    	{
    		res = R.string.validation_long_error;
    	}
    	return res;
    }
}
