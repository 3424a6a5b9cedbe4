/*
 * Supplies LBS step settings as three separate step lists for mobile, Wi-Fi and preferred use,
 * each starting empty and returned as the stored list itself, with every switch getter returning
 * 0.
 */
package app.backup.config;

import java.util.ArrayList;

import sg.bigo.overwall.config.ILbsStep;
import sg.bigo.overwall.config.ILbsStepConfig;

public class DefaultLbsStepConfig extends ILbsStepConfig {
    /**
     * Subclasses can fill or replace these protected lists; the getters return whatever the fields
     * hold at call time.
     */
    protected ArrayList<ILbsStep> mobileSteps = new ArrayList<>();
    protected ArrayList<ILbsStep> wifiSteps = new ArrayList<>();
    protected ArrayList<ILbsStep> preferSteps = new ArrayList<>();

    @Override
    public ArrayList<ILbsStep> getMobileSteps() {
        return mobileSteps;
    }

    @Override
    public ArrayList<ILbsStep> getPreferSteps() {
        return preferSteps;
    }

    @Override
    public ArrayList<ILbsStep> getWifiSteps() {
        return wifiSteps;
    }

    @Override
    public int getMobileSwitch() {
        return 0;
    }

    @Override
    public int getPreferSwitch() {
        return 0;
    }

    @Override
    public int getSwitch() {
        return 0;
    }

    @Override
    public int getWifiSwitch() {
        return 0;
    }
}
