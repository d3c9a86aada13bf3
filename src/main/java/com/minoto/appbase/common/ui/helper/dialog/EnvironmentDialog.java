/*
 * Settings dialog for switching the backend environment, the test host suffix and the A/B
 * analytics bucket. Its initial state comes from AppConfig and AnalyticsSampler. Radio clicks only
 * update fields and check marks, and nothing is saved until OK. OK saves the bucket choice, then
 * passes the host suffix and environment to AsApplication. Cancel discards all choices.
 */
package com.minoto.appbase.common.ui.helper.dialog;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.minoto.analytics.AnalyticsSampler;
import com.minoto.appbase.R;
import com.minoto.appbase.common.AsApplication;
import com.minoto.common.AppConfig;
import com.minoto.common.AppContext;
import com.minoto.common.Environment;
import com.minoto.common.utils.StringResources;
import com.rey.material.widget.EditText;
import com.rey.material.widget.RadioButton;

/**
 * Dialog for inputing environment, host suffix .etc.
 */
public class EnvironmentDialog implements View.OnClickListener{

    private Context context;
    private EditText hostSuffixInput;
    private RadioButton developRadio;
    private RadioButton testRadio;
    private RadioButton productionRadio;
    private RadioButton stageRadio;
    /**
     * Holds the selection made in the dialog, starting as AppConfig's current environment.
     * onConfirm saves this value, not the radio states.
     */
    private Environment environment;
    private RadioButton abTestARadio;
    private RadioButton abTestBRadio;

    public EnvironmentDialog(Context context) {
        this.context = context;
    }

    public void show() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_app_environment, null);
        developRadio = (RadioButton) contentView.findViewById(R.id.radio_button_env_develop);
        developRadio.setOnClickListener(this);
        testRadio = (RadioButton) contentView.findViewById(R.id.radio_button_env_test);
        testRadio.setOnClickListener(this);
        productionRadio = (RadioButton) contentView.findViewById(R.id.radio_button_env_production);
        productionRadio.setOnClickListener(this);
        stageRadio = (RadioButton) contentView.findViewById(R.id.radio_button_env_stage);
        stageRadio.setOnClickListener(this);

        hostSuffixInput = (EditText) contentView.findViewById(R.id.edit_text_env_test_host_suffix);
        hostSuffixInput.setText(AppConfig.getTempSuffix());

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Environment");
        builder.setView(contentView);
        builder.setCancelable(false);
        builder.setPositiveButton(StringResources.getString2(R.string.ok), (dialog, which) -> {
            onConfirm(dialog, which);
        });
        builder.setNegativeButton(StringResources.getString2(R.string.cancel), (dialog, which) -> {
            onCancel(dialog, which);
        });

        // Example: with BUILD_INFO set to "b1", the header becomes "Build information:b1, ", two
        // line breaks, then "Runtime environment:".
        String string = String.format("%sRuntime environment:", getBuildInfo());

        TextView digestView = (TextView) contentView.findViewById(R.id.environment_info);
        digestView.setText(string);

        abTestARadio = (RadioButton) contentView.findViewById(R.id.radio_button_abtest_a);
        abTestARadio.setOnClickListener(v -> {
            onAbTestAClick(v);
        });
        abTestBRadio = (RadioButton) contentView.findViewById(R.id.radio_button_abtest_b);
        abTestBRadio.setOnClickListener(v -> {
            onAbTestBClick(v);
        });
        // Being in the sample bucket preselects A, and being outside it preselects B.
        setAbTestSelected(AnalyticsSampler.isInSampleBucket(context));

        selectEnvironment(AppConfig.getEnvironment());

        builder.show();
    }

    /**
     * The host suffix is saved whatever environment is chosen, even though the field is shown only
     * for TEST.
     */
    private void onConfirm(DialogInterface dialog, int which) {
        dialog.dismiss();
        saveAbTest();
        String hostSuffix = hostSuffixInput.getText().toString();
        Application application = AppContext.getApplication();
        AsApplication.setHostSuffix(application, hostSuffix);
        AsApplication.setEnvironment(application, environment);
    }

    private static void onCancel(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void onAbTestAClick(View v) {
        setAbTestSelected(true);
    }

    private void onAbTestBClick(View v) {
        setAbTestSelected(false);
    }

    /**
     * Keeps exactly one of the two buttons checked.
     */
    private void setAbTestSelected(boolean isA) {
        abTestARadio.setChecked(isA);
        abTestBRadio.setChecked(!isA);
    }

    /**
     * Choosing B opts the user out of sampling, and choosing A opts them back in.
     */
    private void saveAbTest() {
        AnalyticsSampler.setOptOut(context, !abTestARadio.isChecked());
    }

    /**
     * Reads BUILD_INFO from the application's manifest meta-data and appends it with a trailing ",
     * " only when it is non-empty. If the package cannot be found, only the plain label is used.
     * The result always ends with two line breaks.
     */
    private String getBuildInfo() {
        String info = "Build information:";
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            String buildInfo = bundle.getString("BUILD_INFO");
            if (!TextUtils.isEmpty(buildInfo)) {
                info = info + buildInfo + ", ";
            }


        } catch (PackageManager.NameNotFoundException e) {
            //ignore
        }
        return info + "\n\n";
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.radio_button_env_develop) {
            selectEnvironment(Environment.DEV);
        } else if (v.getId() == R.id.radio_button_env_test) {
            selectEnvironment(Environment.TEST);
        } else if (v.getId() == R.id.radio_button_env_production) {
            selectEnvironment(Environment.PRO);
        } else if (v.getId() == R.id.radio_button_env_stage) {
            selectEnvironment(Environment.STAGE);
        }
    }

    /**
     * Exactly one button is checked for the four listed environments, and any other value leaves
     * all four unchecked. INVISIBLE hides the suffix field but keeps its space in the layout, so
     * the dialog does not resize.
     */
    private void selectEnvironment(Environment environment) {
        this.environment = environment;
        developRadio.setChecked(Environment.DEV == this.environment);
        testRadio.setChecked(Environment.TEST == this.environment);
        productionRadio.setChecked(Environment.PRO == this.environment);
        stageRadio.setChecked(Environment.STAGE == this.environment);
        if (Environment.TEST == this.environment) {
            hostSuffixInput.setVisibility(View.VISIBLE);
        } else {
            hostSuffixInput.setVisibility(View.INVISIBLE);
        }
    }
}
