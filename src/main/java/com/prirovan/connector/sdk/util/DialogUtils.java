/*
 * Shows a modal AlertDialog with an inflated layout holding two text fields, a status and a
 * response text, plus a Close button that dismisses it; ErrorHandlingAsyncTask uses it to display
 * a successful API result.
 */
package com.prirovan.connector.sdk.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.prirovan.connector.sdk.R;

@SuppressWarnings("WeakerAccess")
public class DialogUtils {
    public static void showApiResultDialog(Context context, String apiResult, String apiOutput) {
        // The Context must be able to host a dialog, such as an Activity.
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        LayoutInflater inflater = LayoutInflater.from(context);


        // The layout is inflated without a parent because the AlertDialog becomes its container
        // through setView.
        View apiResultDialogLayout = inflater.inflate(R.layout.dialog_api_response, null);
        TextView apiResultText = apiResultDialogLayout.findViewById(R.id.status_value);
        apiResultText.setText(apiResult);
        TextView apiOutputText = apiResultDialogLayout.findViewById(R.id.response_value);
        apiOutputText.setText(apiOutput);
        alertDialog.setView(apiResultDialogLayout);

        // The listener dismisses the same dialog instance, which is why the dialog is final and
        // created before its button.
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();

    }
}
