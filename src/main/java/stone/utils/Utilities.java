/*
 * Bundles Android UI helpers with a base AsyncTask for request work. The task may show a blocking
 * progress dialog before it runs and collects ErrorsEnum values in a list that is recreated on
 * each start. On completion it dismisses the dialog and reports to a StoneCallbackInterface, using
 * the protected success flag that subclasses set. discoverError turns pinpad status codes into
 * errors, and checkTheError chooses between an I/O error and a not-found error based on the shared
 * pinpad list. One static Activity is shared by the task's setActivity and the Utilities
 * constructor, so the last writer wins for every instance.
 */
package stone.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import stone.application.enums.ErrorsEnum;
import stone.application.interfaces.StoneCallbackInterface;

public class Utilities
{

    /**
     * Static, so the constructor and RequestAsyncTaskAbstract.setActivity both overwrite this one
     * slot. getDrawable and showToastFromBackground read whatever was set last.
     */
    static Activity activity;
    UserDeviceInfo userDeviceInfo;
    public static class RequestAsyncTaskAbstract extends AsyncTask<Void, Void, Boolean>
    {
        private Context context;
        private ProgressDialog dialog;
        private String dialogMessage;
        private String dialogTitle;
        /**
         * Defaults to true, so no progress dialog appears unless a caller sets this to false
         * before execute.
         */
        private boolean workInBackground = true;
        StoneCallbackInterface connectionCallback;
        protected boolean success = false;
        protected List<ErrorsEnum> errorsList;

        public RequestAsyncTaskAbstract(Context context)
        {
            this.context = context;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Created here rather than at construction, so getListOfErrors returns null before the
            // task starts.
            errorsList = new ArrayList<>();
            // The dialog is indeterminate and non-cancelable. A null context suppresses it even in
            // foreground mode.
            if(!isWorkInBackground() && this.context != null)
                dialog = ProgressDialog.show(getContext(),
                                getDialogTitle(),
                                getDialogMessage(), false, false);
        }

        public void setActivity(Activity activityReceived)
        {
            activity = activityReceived;
        }
        public Activity getActivity()
        {
            return activity;
        }

        @Override
        protected Boolean doInBackground(Void... arg0)
        {
            // The base implementation does no work. Subclasses override it and set success,
            // because onPostExecute reads the success field, not this return value.
            return null;
        }

        public String getDialogMessage()
        {
            return dialogMessage;
        }

        public void setDialogMessage(String dialogMessage)
        {
            this.dialogMessage = dialogMessage;
        }

        public String getDialogTitle()
        {
            return dialogTitle;
        }

        public void setDialogTitle(String dialogTitle)
        {
            this.dialogTitle = dialogTitle;
        }

        public boolean isWorkInBackground()
        {
            return workInBackground;
        }

        public void setWorkInBackground(boolean workInBackground)
        {
            this.workInBackground = workInBackground;
        }

        public Context getContext()
        {
            return context;
        }

        public void setContext(Context context)
        {
            this.context = context;
        }

        @Override
        protected void onPostExecute(Boolean sucess)
        {
            super.onPostExecute(sucess);
            // The dialog is dismissed before the callback runs. The callback fires only if one was
            // set: onSuccess when success is true, otherwise onError.
            tryCloseDialog();
            if(connectionCallback != null)
            {
                if(success)
                    connectionCallback.onSuccess();
                else
                    connectionCallback.onError();
            }
        }

        private void tryCloseDialog()
        {
            try
            {
                // Dismissal failures are caught and printed, so they do not prevent the callback
                // from running.
                if (dialog != null && dialog.isShowing())
                   dialog.dismiss();
            }catch(Exception e)
            {
                e.printStackTrace();
            }

        }

        public StoneCallbackInterface getConnectionCallback()
        {
            return connectionCallback;
        }

        public void setConnectionCallback(StoneCallbackInterface connectionCallback)
        {
            this.connectionCallback = connectionCallback;
        }

        public List<ErrorsEnum> getListOfErrors()
        {
            return errorsList;
        }

        public boolean theListHasError(ErrorsEnum erroToCheck)
        {
            for(int i=0; i<errorsList.size(); i++)
            {
                // Compares enum identity and returns true on the first match; an empty list
                // returns false.
                if(errorsList.get(i) == erroToCheck)
                    return true;
            }

            return false;
        }

        public void showLongMessagesInLogcat(String veryLongString)
        {
            if(GlobalInformations.getUserModel().getUserCode() == 1908) //only developer
            {
                int maxLogSize = 1000;
                // Splits the string into 1000-character slices, with end clamped to the length. A
                // length of 2500 gives 0-1000, 1000-2000 and 2000-2500. For an exact multiple such
                // as 2000, the last pass logs an empty slice.
                for(int i = 0; i <= veryLongString.length() / maxLogSize; i++)
                {
                    int start = i * maxLogSize;
                    int end = (i+1) * maxLogSize;
                    end = end > veryLongString.length() ? veryLongString.length() : end;
                    Log.v("LongMessage", veryLongString.substring(start, end));
                }
            }
        }

        protected void checkTheError()
        {
            // A non-null positive size records IO_ERROR_WITH_PINPAD. Otherwise, including an empty
            // list (for which the getter returns null), it records PINPAD_CONNECTION_NOT_FOUND.
            if(GlobalInformations.getPinpadListSize() != null && GlobalInformations.getPinpadListSize() > 0)
                errorsList.add(ErrorsEnum.IO_ERROR_WITH_PINPAD);
            else
                errorsList.add(ErrorsEnum.PINPAD_CONNECTION_NOT_FOUND);



        }

        public void discoverError(int status)
        {
            // Each status adds exactly one error. Unlisted statuses, including 0, fall through to
            // GENERIC_ERROR.
            switch (status)
            {
                case 12:

                    errorsList.add(ErrorsEnum.TIME_OUT);
                    break;
                case 13:

                    errorsList.add(ErrorsEnum.OPERATION_CANCELLED_BY_USER);
                    break;
                case 60:

                    errorsList.add(ErrorsEnum.CARD_REMOVED_BY_USER);
                    break;
                case 61:

                    errorsList.add(ErrorsEnum.CANT_READ_CARD_HOLDER_INFORMATION);
                    break;
                case 70:


                    // Besides recording INVALID_TRANSACTION, status 70 stores a new random value
                    // in GlobalInformations.alternativeTabVer. nextDouble in [0,1) times 10^10
                    // truncates to a value from 0 to 9999999999. It is written without zero
                    // padding, so it may have fewer than ten digits.
                    Random rand = new Random();
                    long randomNumberToTabver = ((long) (rand.nextDouble() * 10000000000L));
                    GlobalInformations.alternativeTabVer = String.valueOf(randomNumberToTabver);

                    errorsList.add(ErrorsEnum.INVALID_TRANSACTION);
                    break;
                case 20:

                    errorsList.add(ErrorsEnum.NEED_LOAD_TABLES);
                    break;
                default:

                    errorsList.add(ErrorsEnum.GENERIC_ERROR);
                    break;
            }
        }

        public RequestAsyncTaskAbstract run()
        {
            // AsyncTask allows execute only once per instance. Returning this lets callers keep a
            // handle after starting.
            this.execute();
            return this;
        }
    }




    public Utilities(Activity activity)
    {
        // Writes the static activity field, replacing any Activity set earlier.
        this.activity = activity;
        userDeviceInfo = new UserDeviceInfo();
    }



    public void hideActionBar(AppCompatActivity activity)
    {
        if(activity != null)
        {
            ActionBar actionBar = activity.getSupportActionBar();
            if(actionBar != null)
                actionBar.hide();
            else
            {
                logErro("actionBar is null");
            }

        }

    }

    public void changeStatusBarColor(AppCompatActivity activity, int colorSelected)
    {
        // setStatusBarColor exists from API 21; older versions only log.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(colorSelected);
        }else
            logErro("SDK_INT < LOLLIPOP");
    }
    public void logErro(String erro)
    {
        Log.e("logErro", erro);
    }

    public Drawable getDrawable(int imageIndex)
    {
        // When isNeededSupport is true, uses the older one-argument getDrawable; otherwise uses
        // the themed overload with no theme.
        if(userDeviceInfo.isNeededSupport())
            return activity.getResources().getDrawable(imageIndex);
        else
            return activity.getResources().getDrawable(imageIndex, null);
    }

    public void setAdapterToSpinner(Activity activity, List<Spinner> spinner, List<Integer> array)
    {
        // Spinners and resource ids are paired by index, so array must have at least as many
        // entries as spinner.
        for(int i=0; i<spinner.size();i++)
        {
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(activity, array.get(i), android.R.layout.simple_spinner_dropdown_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.get(i).setAdapter(adapter);
        }
    }

    public void showToastFromBackground(final String message)
    {
        try
        {
            if(activity != null)
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                    }
                });
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public boolean checkIfdeveloperIsASuperUser()
    {
        // Returns false instead of throwing when no user model is available.
        if(GlobalInformations.getUserModel() != null)
            return GlobalInformations.getUserModel().getUserCode() == 1908;
        else
            return false;
    }

    /**
     * Colors
     **/
    public static class COLORS
    {
        public static String parseToTransparentColor(int transparencePercent, String hexadecimalColor)
        {
            // Prepends an alpha byte to a hex colour, giving #AARRGGBB: 50 and "#FFFFFF" give
            // "#80FFFFFF".
            String percentHex = parsePercentToHex(transparencePercent);
            return ("#"+percentHex+hexadecimalColor.replace("#", ""));
        }

        private static String parsePercentToHex(int percent)
        {
            double fraction = (double) percent / 100;
            // Scales 0-100 to 0-255 with rounding. For example, 50 gives 127.5, which rounds to
            // 128, hex "80". 5 gives 12.75, which rounds to 13, hex "D", padded to "0D".
            int alpha = (int) Math.round(fraction * 255);
            String hex = Integer.toHexString(alpha);
            hex = hex.toUpperCase();
            if (hex.length() == 1)
                hex = "0" + hex;

            return hex;
        }

    }

    /**
     * Strings
     **/
    public static class STRINGS
    {
        public static String normalizeString(String stringToNormalize)
        {
            // NFD splits each accented letter into a base letter plus a combining mark, and the
            // filter then drops every non-ASCII char, so "ação" becomes "acao".
            return Normalizer.normalize(stringToNormalize, Normalizer.Form.NFD)
                    .replaceAll("[^\\p{ASCII}]", "");
        }
    }


}
