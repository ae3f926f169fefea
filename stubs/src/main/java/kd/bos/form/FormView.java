// Stand-in for the host platform's form view: its data model, controls by key and show
// parameter; every notification and opened url is printed to standard output and kept.
package kd.bos.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.DataModel;
import kd.bos.form.control.Control;

public class FormView {

    private final DataModel model = new DataModel();
    private final Map<String, Control> controls = new HashMap<>();
    private final FormShowParameter formShowParameter = new FormShowParameter();
    private final List<String> shown = new ArrayList<>();

    public DataModel getModel() {
        return model;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    public void addControl(Control control) {
        controls.put(control.getKey(), control);
    }

    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    public void openUrl(String url) {
        show("openUrl", url);
    }

    public void showTipNotification(String message) {
        show("tip", message);
    }

    /**
     * The duration is ignored here; the platform keeps the tip up for that long.
     */
    public void showTipNotification(String message, int duration) {
        show("tip", message);
    }

    public void showErrorNotification(String message) {
        show("error", message);
    }

    public void showSuccessNotification(String message) {
        show("success", message);
    }

    /** What the view showed, each as "[kind] text". */
    public List<String> getShown() {
        return shown;
    }

    private void show(String kind, String text) {
        shown.add("[" + kind + "] " + text);
        System.out.println("[" + kind + "] " + text);
    }
}
