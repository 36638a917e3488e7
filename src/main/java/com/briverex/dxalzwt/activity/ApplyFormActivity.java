/*
 * Builds an editable application form from one server response and packs the entered values into
 * JSON for StartApplyMaterialActivity. onCreate copies intent extras into static fields of U, then
 * startForm splits the response on "#_#" into field definitions, saved values and per-form copy
 * counts, and draws one TableLayout per form. Every drawn copy is registered in bigMap as maps
 * from fieldsign to a widget or a stored value. The "添加" and "删除" links add or remove repeatable
 * copies in both bigMap and the screen. next reads every registered widget, requires a filled
 * "basicform" field and hands the JSON on through U.JSON.
 */
package com.briverex.dxalzwt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextPaint;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableLayout.LayoutParams;
import android.widget.TableRow;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.dxalzwt.R;
import com.briverex.dxalzwt.util.CloseApplyActivity;
import com.briverex.dxalzwt.util.CommonUtils;
import com.briverex.dxalzwt.util.U;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.json.JSONObject;

/**
 * 基本表单form填写，多个form动态填写
 */
@SuppressLint({"InflateParams", "ResourceAsColor"})
public class ApplyFormActivity extends Activity {

    // Read only to seed each DatePickerDialog; it is never advanced after onCreate, so every
    // picker opens on the date the activity was created.
    private Calendar calendar;
    // Checkbox text to checked state, written by the click listeners; next does not read it and
    // asks the boxes in mapcheck directly instead.
    private Map<String, Boolean> isSelected;
    // Second response part. Each map's key is a form name followed by a copy index, for example
    // "fee0" and "fee1" for two saved copies of "fee", and its value maps a fieldsign to the saved
    // value used to pre-fill that copy.
    private List<Map<String, Map<String, Object>>> list_content;  //表单内容的key--value
    // First response part. Each element maps a form name to its field definitions; each definition
    // is a string map read for fieldname, fieldsort, fieldsign, flowkey, formsign and, for
    // checkbox and select fields, sjzd holding the options as a JSON list.
    private List<Map<String, List<Map<String, String>>>> list_field;
    // Third response part: form name to the number of saved copies that startForm draws for it.
    private List<Map<String, Integer>> list_count;
    // Shared by the loops in startForm; after a map's entry loop ends it still holds the last key
    // seen, and bigMap.put stores the map's copies under that key.
    private String first_part_formName;
    private ObjectMapper mapper;
    // Comma-joined checked options of whichever checkbox field was built or clicked most recently;
    // all pre-filled checkbox fields write to this one field.
    private String selectValue = null;
    private String checked_value;
    // Last option chosen in a pre-filled spinner. When a select field is built, its current value
    // is stored as the field's first entry and is replaced once that spinner reports a selection.
    private String sp_value;
    // Form name to its list of copies. Each copy is a single-entry map from a copy key (the form
    // name, or name + "#" + uuid for later and added copies) to one single-entry map per field,
    // holding an EditText, a String, or a List of mapcheck keys. next and the delete links depend
    // on this shape.
    private Map<String, List<Map<String, List<Map<String, Object>>>>> bigMap;
    // json_value and key hold the last spinner choice in an added copy; add_form_name keeps its
    // value between clicks, so an add click whose tag matches no bigMap key reuses the previous
    // form name.
    private String json_value, key, add_form_name;
    // Per-copy table most recently created in startForm; the kk != 0 delete handler also reassigns
    // it while removing a copy.
    private TableLayout new_tableLayout;
    // Single-entry maps from a tag to the TableLayout it names. Pre-filled copies use the bare
    // uuid as the tag, added copies use form name + "#" + uuid; the delete handlers recover the
    // key from keySet().toString() by stripping the brackets.
    private List<Map<String, Object>> listdelete;
    // editText, checkBox and selectvalue are reassigned for every widget the add handler builds;
    // listeners that read selectvalue see the text of the last option built, not their own box's
    // text.
    private EditText editText;
    private CheckBox checkBox;
    private String selectvalue;
    // Checkbox key (option text plus "#" and the box's place in the map, so each added copy's
    // box stands apart) to the box whose state next() reads for list-valued fields.
    private Map<String, CheckBox> mapcheck;
    // Root container: each form's outer table is appended here in list_field order, and copies
    // added through the "添加" link go after all of them.
    private LinearLayout ll_main;
    // Kept so next can forward the "flag" and "nodeName" extras to the following activity.
    private Intent intent;
    // Filled by next with the number of copies each form has in bigMap at that moment; its JSON
    // becomes the part after "#_#" in U.JSON.
    private Map<String, Integer> map_geshu;
    // Stored for a pre-filled checkbox field with nothing checked so the field still has an entry
    // in its map; next turns it into "" in the first pass.
    private String check_null = "##$##";
    // Result of the latest widget read in next; both passes overwrite it for every field.
    private String value;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_apply_fragment_form);
        // Registers this activity in the static closeApplyActivitys collection before any other
        // setup.
        CloseApplyActivity.closeApplyActivitys.add(this);
        ll_main = findViewById(R.id.ll_main);
        mapper = new ObjectMapper();
        calendar = Calendar.getInstance();
        isSelected = new HashMap<>();
        bigMap = new HashMap<>();
        listdelete = new ArrayList<>();
        mapcheck = new HashMap<>();
        map_geshu = new HashMap<>();

        // Cleared first so a plain start requests the form with an empty flowinsid; only the "xg"
        // and "bzxg" flags below set it from the insId extra.
        U.FLOWINSID = "";
        intent = getIntent();
        // For "xg" the processkey, insId, businessdep and sonleveldep extras replace the static
        // values; "bzxg" also copies runnumber. With any other flag U.PROCESSKEY keeps whatever
        // value it already had.
        if (intent.getStringExtra("flag") != null && intent.getStringExtra("flag").equals("xg")) {
            String processkey = intent.getStringExtra("processkey");
            U.PROCESSKEY = processkey;
            String flowinsid = intent.getStringExtra("insId");
            U.FLOWINSID = flowinsid;
            String businessdep = intent.getStringExtra("businessdep");
            U.BUSINESSDEP = businessdep;
            String sonleveldep = intent.getStringExtra("sonleveldep");
            U.SONLEVELDEP = sonleveldep;
        }
        if (intent.getStringExtra("flag") != null && intent.getStringExtra("flag").equals("bzxg")) {
            String processkey = intent.getStringExtra("processkey");
            U.PROCESSKEY = processkey;
            String flowinsid = intent.getStringExtra("insId");
            U.FLOWINSID = flowinsid;
            String businessdep = intent.getStringExtra("businessdep");
            U.BUSINESSDEP = businessdep;
            String sonleveldep = intent.getStringExtra("sonleveldep");
            U.SONLEVELDEP = sonleveldep;
            String runnumber = intent.getStringExtra("runnumber");
            U.RUNNUMBER = runnumber;
        }
        // Must run after the copies above, because the request URL is built from U.PROCESSKEY and
        // U.FLOWINSID.
        startForm();
    }
    /**
     * 获取并显示基本表单
     */
    public void startForm() {
        // Both values are appended to the query string as they are, with no encoding; a null
        // PROCESSKEY becomes the text "null" in the URL.
        String l_url = U.HOST + "/mpt/seebasicform" + "?" + "processkey=" + U.PROCESSKEY
                + "&" + "flowinsid=" + U.FLOWINSID;
        U.get(l_url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                // An empty body or the text "null" only shows a toast with empty text, and no form
                // is drawn.
                if(result.equals("")||result.equals("null")){
                    U.toast(ApplyFormActivity.this,"");
                }else {
                    try {
                        //field ***********************  content *******************  count ***************************
                        String[] series = result.split("#_#");
                        String field = series[0];
                        String content = series[1];
                        String count = series[2];
                        String situation = series[3];
                        // Replaced before the empty check below, so U.FLOWINSID changes even when
                        // no form gets drawn.
                        U.FLOWINSID = situation;
                        if (!field.equals("") && !content.equals("") && !count.equals("")) {
                            //********************填空或选择集合field*****************
                            list_field = mapper.readValue(field, new TypeReference<List<Map<String, List<Map<String, String>>>>>() {
                            });
                            list_content = mapper.readValue(content, new TypeReference<List<Map<String, Map<String, Object>>>>() {
                            });
                            list_count = mapper.readValue(count, new TypeReference<List<Map<String, Integer>>>() {
                            });
                            List<Map<String, String>> list_filter_field;
                            // One outer table tb_1 per list_field element; it is added to ll_main
                            // only after all its copies are built, so a failure part way leaves
                            // earlier forms on screen and drops this one.
                            for (int flag = 0; flag < list_field.size(); flag++) {
                                List<Map<String, List<Map<String, Object>>>> list = new ArrayList<>();
                                Map<String, List<Map<String, String>>> map1 = list_field.get(flag);
                                TableLayout tb_1 = new TableLayout(ApplyFormActivity.this);
                                LayoutParams params_tb_1 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                                tb_1.setLayoutParams(params_tb_1);
                                tb_1.setGravity(Gravity.CENTER_VERTICAL);
                                tb_1.setStretchAllColumns(true);
                                tb_1.setLayoutParams(params_tb_1);
                                for (Map.Entry<String, List<Map<String, String>>> entry : map1.entrySet()) {
                                    first_part_formName = entry.getKey();
                                    list_filter_field = entry.getValue();   //表单所有字段的集合
                                    // Each count map is scanned for the form's name; the matching
                                    // value is the number of copies drawn. The break at the end
                                    // leaves only the current count map, so a name repeated in a
                                    // later map of list_count is drawn again.
                                    for (int gg = 0; gg < list_count.size(); gg++) {
                                        Map<String, Integer> hashMap = list_count.get(gg);
                                        for (Map.Entry<String, Integer> entry1 : hashMap.entrySet()) {
                                            String key_count = entry1.getKey();
                                            if (first_part_formName.equals(key_count)) {
                                                int value = entry1.getValue();
                                                // Copy kk looks for content key name + kk; for form
                                                // "fee" with count 2 the keys "fee0" and "fee1" are
                                                // searched for.
                                                for (int kk = 0; kk < value; kk++) {
                                                    boolean find = false;
                                                    String formTag = null;
                                                    for (int cc = 0; cc < list_content.size(); cc++) {
                                                        Map<String, List<Map<String, Object>>> instance = new HashMap<>();
                                                        Map<String, Map<String, Object>> map_content = list_content.get(cc);
                                                        for (Map.Entry<String, Map<String, Object>> entry5 : map_content.entrySet()) {
                                                            String key_content = entry5.getKey();
                                                            // A new uuid and an empty TableLayout are added to
                                                            // tb_1 for every content entry examined, before the
                                                            // key comparison; only the matching one is filled
                                                            // and registered, and formTag keeps the uuid of the
                                                            // last table created.
                                                            String keyname = first_part_formName + kk;
                                                            String uuid_1 = UUID.randomUUID().toString();
                                                            formTag = first_part_formName + "#" + uuid_1;
                                                            new_tableLayout = new TableLayout(ApplyFormActivity.this);
                                                            new_tableLayout.setTag(uuid_1);
                                                            tb_1.addView(new_tableLayout);
                                                            // On a match, map_value supplies the saved values by
                                                            // fieldsign and list_clear gathers one map per
                                                            // field, which becomes this copy's field list in
                                                            // bigMap.
                                                            if (key_content.equals(keyname)) {
                                                                Map<String, Object> map_value = entry5.getValue();
                                                                List<Map<String, Object>> list_clear = new ArrayList<>();
                                                                Map<String, Object> map_delete = new HashMap<>();
                                                                // Registered under the bare uuid; the kk != 0 delete
                                                                // handler takes the part after "#" from formTag to
                                                                // find this entry.
                                                                map_delete.put(uuid_1, new_tableLayout);
                                                                listdelete.add(map_delete);
                                                                // Each field definition adds one row and one 1-pixel
                                                                // divider to the copy's table, in definition order.
                                                                for (int gh = 0; gh < list_filter_field.size(); gh++) {
                                                                    Map<String, Object> map_key = new HashMap<>();
                                                                    TableRow tableRow = new TableRow(ApplyFormActivity.this); //新建一行
                                                                    tableRow.setLayoutParams(params_tb_1);
                                                                    tableRow.setGravity(Gravity.CENTER_VERTICAL);
                                                                    tableRow.setPadding(0, 15, 0, 15);
                                                                    new_tableLayout.addView(tableRow);
                                                                    View view = new View(ApplyFormActivity.this);
                                                                    view.setBackgroundColor(Color.parseColor("#cccccc"));
                                                                    LayoutParams params_2 = new LayoutParams(LayoutParams.FILL_PARENT, 1);
                                                                    view.setLayoutParams(params_2);
                                                                    new_tableLayout.addView(view);
                                                                    String fieldname = list_filter_field.get(gh).get("fieldname");
                                                                    String fieldsort = list_filter_field.get(gh).get("fieldsort");
                                                                    String fieldsign = list_filter_field.get(gh).get("fieldsign");
                                                                    String flowKey = list_filter_field.get(gh).get("flowkey");
                                                                    String formSign = list_filter_field.get(gh).get("formsign");
                                                                    // Overwritten for every field of every copy, so
                                                                    // after building they hold the flowkey and formsign
                                                                    // of the last field processed.
                                                                    U.FLOWKEY = flowKey;
                                                                    U.FORMSIGN = formSign;
                                                                    //******************start************fieldname********fieldsort*****************
                                                                    TextView textView = (TextView) LayoutInflater.from(ApplyFormActivity.this).inflate(R.layout.textview, null);
                                                                    textView.setText(fieldname);
                                                                    textView.setWidth(200);
                                                                    tableRow.addView(textView);
                                                                    if (fieldsort.equals("input")) {
                                                                        final EditText editText = (EditText) LayoutInflater.from(ApplyFormActivity.this).inflate(R.layout.edittext, null);
                                                                        editText.setSingleLine(true);
                                                                        tableRow.addView(editText);
                                                                        // A saved value that is not a String throws on this
                                                                        // cast; the catch at the end of onSuccess stops
                                                                        // building every remaining form.
                                                                        String value_edit = (String) map_value.get(fieldsign);
                                                                        editText.setText(value_edit);
                                                                        map_key.put(fieldsign, editText);
                                                                        list_clear.add(map_key);
                                                                    } else if (fieldsort.equals("dateinput")) {
                                                                        final EditText editText = (EditText) LayoutInflater.from(ApplyFormActivity.this).inflate(R.layout.edittext, null);
                                                                        editText.setSingleLine(true);
                                                                        tableRow.addView(editText);
                                                                        // The picker opens whenever the field gains focus.
                                                                        // The month is shifted by one because DatePicker
                                                                        // months start at 0 and nothing is zero-padded:
                                                                        // monthOfYear 0 and day 9 of year y give "y-1-9".
                                                                        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
                                                                            @Override
                                                                            public void onFocusChange(View v, boolean hasFocus) {
                                                                                if (hasFocus == true) {
                                                                                    int IYear = calendar.get(Calendar.YEAR);
                                                                                    int IMonth = calendar.get(Calendar.MONTH);
                                                                                    int IDay = calendar.get(Calendar.DAY_OF_MONTH);
                                                                                    new DatePickerDialog(ApplyFormActivity.this,
                                                                                            new DatePickerDialog.OnDateSetListener() {
                                                                                                @Override
                                                                                                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                                                                                    EditText editText2 = (EditText) map_key.get(fieldsign);
                                                                                                    editText2.setText(year + "" + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                                                                                                }
                                                                                            },
                                                                                            IYear, IMonth, IDay).show();
                                                                                }
                                                                            }
                                                                        });
                                                                        String value_edit = (String) map_value.get(fieldsign);
                                                                        editText.setText(value_edit);
                                                                        map_key.put(fieldsign, editText);
                                                                        list_clear.add(map_key);
                                                                    } else if (fieldsort.equals("numinput")) {
                                                                        final EditText editText = (EditText) LayoutInflater.from(ApplyFormActivity.this).inflate(R.layout.edittext, null);
                                                                        // DigitsKeyListener(false, true) accepts digits and
                                                                        // a decimal point but no minus sign; setting it
                                                                        // after the input type lets the listener's own input
                                                                        // type apply.
                                                                        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                                                                        DigitsKeyListener listener = new DigitsKeyListener(false, true);
                                                                        editText.setKeyListener(listener);
                                                                        editText.setSingleLine(true);
                                                                        tableRow.addView(editText);
                                                                        String value_edit = (String) map_value.get(fieldsign);
                                                                        editText.setText(value_edit);
                                                                        map_key.put(fieldsign, editText);
                                                                        list_clear.add(map_key);
                                                                    } else if (fieldsort.equals("textarea")) {
                                                                        final EditText editText = (EditText) LayoutInflater.from(ApplyFormActivity.this).inflate(R.layout.edittext, null);
                                                                        editText.setSingleLine(false);
                                                                        tableRow.addView(editText);
                                                                        String value_edit = (String) map_value.get(fieldsign);
                                                                        editText.setText(value_edit);
                                                                        map_key.put(fieldsign, editText);
                                                                        list_clear.add(map_key);
                                                                    } else if (fieldsort.equals("checkbox")) {
                                                                        LinearLayout linearLayout = new LinearLayout(ApplyFormActivity.this);
                                                                        linearLayout.setOrientation(LinearLayout.VERTICAL);
                                                                        // The saved value is a comma-joined list of option
                                                                        // texts; with options A, B, C and saved "A,C", boxes
                                                                        // A and C start checked and "A,C" is stored. A
                                                                        // missing saved value makes split throw and ends the
                                                                        // build.
                                                                        String sjzd = list_filter_field.get(gh).get("sjzd");
                                                                        String value_checkbox = (String) map_value.get(fieldsign);
                                                                        String[] split = value_checkbox.split(",");
                                                                        ObjectMapper mapper = new ObjectMapper();
                                                                        final List<Map<String, String>> list_option = mapper.readValue(sjzd, List.class);
                                                                        final List<String> list_checkbox = new ArrayList<>();
                                                                        for (int tt = 0; tt < list_option.size(); tt++) {
                                                                            CheckBox checkBox = new CheckBox(ApplyFormActivity.this);
                                                                            linearLayout.addView(checkBox);
                                                                            checkBox.setText(list_option.get(tt).get("selectvalue"));
                                                                            for (int j = 0; j < split.length; j++) {
                                                                                String s = split[j];
                                                                                if (s.equals(list_option.get(tt).get("selectvalue"))) {
                                                                                    checkBox.setChecked(true);
                                                                                    break;
                                                                                }
                                                                            }
                                                                            // Initial selection is stored as a joined String,
                                                                            // not a List, so next reads this field through its
                                                                            // String path rather than through mapcheck.
                                                                            if (checkBox.isChecked()) {
                                                                                String checked_value = checkBox.getText().toString();
                                                                                list_checkbox.add(checked_value);
                                                                                selectValue = changeList(list_checkbox);
                                                                                map_key.put(fieldsign, selectValue);
                                                                            }
                                                                            checkBox.setTextSize(16);
                                                                            // Keeps list_checkbox in click order: a checked box
                                                                            // is appended, an unchecked one removed, so [A, C]
                                                                            // after unchecking and re-checking A becomes "C,A".
                                                                            // When the last box is cleared the check_null marker
                                                                            // replaces the joined string.
                                                                            checkBox.setOnClickListener(new OnClickListener() {
                                                                                @Override
                                                                                public void onClick(View view) {
                                                                                    CheckBox checkBox = (CheckBox) view;
                                                                                    boolean check_1 = checkBox.isChecked();
                                                                                    if (check_1 == true) {
                                                                                        checked_value = checkBox.getText().toString();
                                                                                        list_checkbox.add(checked_value);
                                                                                        isSelected.put(checked_value, true);
                                                                                        selectValue = changeList(list_checkbox);
                                                                                        map_key.put(fieldsign, selectValue);
                                                                                    } else {
                                                                                        checked_value = checkBox.getText().toString();
                                                                                        isSelected.put(checked_value, false);
                                                                                        list_checkbox.remove(checked_value);
                                                                                        selectValue = changeList(list_checkbox);
                                                                                        if (selectValue.equals("null") || selectValue.equals("")) {
                                                                                            //为防止checkbox为空时，值已经提前放进map中  特殊处理
                                                                                            map_key.put(fieldsign, check_null);
                                                                                        } else {
                                                                                            map_key.put(fieldsign, selectValue);
                                                                                        }
                                                                                    }
                                                                                }
                                                                            });
                                                                        }
                                                                        // Without this, a field with no box checked would
                                                                        // leave map_key empty, and next would fail when it
                                                                        // takes the first key of each field map.
                                                                        if (list_checkbox.isEmpty()) {
                                                                            //为防止checkbox为空时，值已经提前放进map中  特殊处理
                                                                            map_key.put(fieldsign, check_null);
                                                                        }
                                                                        tableRow.addView(linearLayout);
                                                                        list_clear.add(map_key);
                                                                    } else if (fieldsort.equals("select")) {
                                                                        // The saved value is matched against each option's
                                                                        // "selectvalue"; with no match select_num stays 0,
                                                                        // so the first option is shown.
                                                                        String sjzd = list_filter_field.get(gh).get("sjzd");
                                                                        ObjectMapper mapper_1 = new ObjectMapper();
                                                                        List<Map<String, String>> list_spinner = mapper_1.readValue(sjzd, List.class);
                                                                        String value_select = (String) map_value.get(fieldsign);
                                                                        int select_num = 0;
                                                                        for (int i = 0; i < list_spinner.size(); i++) {
                                                                            String selectoption = list_spinner.get(i).get("selectvalue");
                                                                            if (selectoption.equals(value_select)) {
                                                                                select_num = i;
                                                                                break;
                                                                            }
                                                                        }
                                                                        Spinner spinner = new Spinner(ApplyFormActivity.this);
                                                                        spinner.setPrompt("请选择" + fieldname);
                                                                        SimpleAdapter adapter = new SimpleAdapter(ApplyFormActivity.this, list_spinner, android.R.layout.simple_spinner_item, new String[]{"selectvalue"}, new int[]{android.R.id.text1});
                                                                        spinner.setAdapter(adapter);
                                                                        spinner.setSelection(select_num);
                                                                        spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
                                                                            @Override
                                                                            public void onItemSelected(AdapterView<?> adapterView, View view, int gh, long l) {
                                                                                // Only the "selectvalue" key of the chosen option is
                                                                                // stored under the field's fieldsign.
                                                                                Map map = (Map) spinner.getItemAtPosition(gh);
                                                                                Set set = map.keySet();
                                                                                for (Iterator it = set.iterator(); it.hasNext(); ) {
                                                                                    String temp = (String) it.next();
                                                                                    if (temp.equals("selectvalue")) {
                                                                                        sp_value = (String) map.get(temp);
                                                                                        map_key.put(fieldsign, sp_value);
                                                                                    }
                                                                                }
                                                                            }

                                                                            @Override
                                                                            public void onNothingSelected(AdapterView<?> adapterView) {
                                                                                //whatever it is , remove the selected item
                                                                                map_key.remove(sp_value);
                                                                            }
                                                                        });
                                                                        // Registers the field under its fieldsign right away
                                                                        // so next sees an entry even before any selection is
                                                                        // reported.
                                                                        map_key.put(fieldsign, sp_value);
                                                                        list_clear.add(map_key);
                                                                        tableRow.addView(spinner);
                                                                    }
                                                                }
                                                                //****************end*****************fieldname*****fieldsort*****************
                                                                //key --- value
                                                                if (first_part_formName.contains("basicform")) {
                                                                    instance.put(first_part_formName, list_clear);
                                                                    list.add(instance);
                                                                } else if (!first_part_formName.contains("basicform")) {
                                                                    if (kk == 0) {
                                                                        instance.put(first_part_formName, list_clear);
                                                                        list.add(instance);
                                                                    } else {
                                                                        instance.put(formTag, list_clear);
                                                                        list.add(instance);
                                                                    }
                                                                }
                                                                // Stops scanning list_content once the copy's data
                                                                // is found; if nothing matched, the copy adds
                                                                // nothing to bigMap but still gets the footer row
                                                                // below.
                                                                find = true;
                                                                break;
                                                            }

                                                        }
                                                        if (find == true) {
                                                            break;
                                                        }
                                                    }
                                                    // Forms whose name contains "basicform" get no
                                                    // footer; others get a right-aligned row and a
                                                    // divider, with "添加" on copy 0 and "删除" on every
                                                    // later copy.
                                                    if (!first_part_formName.contains("basicform")) {
                                                        TableRow tableRow_last = new TableRow(ApplyFormActivity.this);
                                                        tableRow_last.setGravity(Gravity.RIGHT);
                                                        tb_1.addView(tableRow_last);
                                                        View view_last = new View(ApplyFormActivity.this);
                                                        view_last.setBackgroundColor(Color.parseColor("#cccccc"));
                                                        LayoutParams params_last = new LayoutParams(LayoutParams.FILL_PARENT, 1);
                                                        view_last.setLayoutParams(params_last);
                                                        tb_1.addView(view_last);
                                                        if (kk == 0) {
                                                            final TextView tv_add = new TextView(ApplyFormActivity.this);
                                                            tv_add.setText("添加");
                                                            tv_add.setTextSize(16);
                                                            tv_add.setTextColor(Color.parseColor("#2196f3"));
                                                            // The form name in the tag is how the click handler
                                                            // finds the form's copy list in bigMap and its field
                                                            // definitions in list_field.
                                                            tv_add.setTag(first_part_formName);
                                                            tv_add.setGravity(Gravity.RIGHT);
                                                            tv_add.setClickable(true);
                                                            TextPaint tp = tv_add.getPaint(); //下划线
                                                            tp.setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                                                            tableRow_last.addView(tv_add);
                                                            tv_add.setOnClickListener(new OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    if (CommonUtils.isFastDoubleClick())   //防止暴力点击
                                                                        return;
                                                                    String s = (String) v.getTag();
                                                                    TableLayout tableLayout = new TableLayout(ApplyFormActivity.this);
                                                                    tableLayout.setGravity(Gravity.CENTER_VERTICAL);
                                                                    tableLayout.setStretchAllColumns(true);
                                                                    List<Map<String, String>> list_filter_field = new ArrayList<>();
                                                                    LayoutParams params_tableLayout = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                                                                    tableLayout.setLayoutParams(params_tableLayout);
                                                                    Map<String, List<Map<String, Object>>> map_2 = new HashMap<>();
                                                                    List<Map<String, Object>> formList_1 = new ArrayList<>();
                                                                    List<Map<String, List<Map<String, Object>>>> currentList = new ArrayList<>();
                                                                    //遍历一轮bigMap所有内容寻找所需的form的key 及对应的currentList
                                                                    for (Map.Entry<String, List<Map<String, List<Map<String, Object>>>>> entry : bigMap.entrySet()) {
                                                                        String key = entry.getKey();
                                                                        if (key.equals(s)) {
                                                                            add_form_name = key;
                                                                            currentList = entry.getValue();
                                                                        }
                                                                    }
                                                                    //按key去寻找对应的字段list
                                                                    for (int i = 0; i < list_field.size(); i++) {
                                                                        list_filter_field = list_field.get(i).get(add_form_name);
                                                                        if (list_filter_field != null) {
                                                                            break;
                                                                        }
                                                                    }
                                                                    // Builds the same widget kinds as startForm but
                                                                    // empty: the divider comes before each row and the
                                                                    // label is added with a width of 200.
                                                                    for (int add = 0; add < list_filter_field.size(); add++) {
                                                                        Map<String, Object> map_key = new HashMap<>();
                                                                        TableRow tableRow = new TableRow(ApplyFormActivity.this); //新建一行
                                                                        tableRow.setGravity(Gravity.CENTER_VERTICAL);
                                                                        tableRow.setPadding(0, 5, 0, 2);
                                                                        View view = new View(ApplyFormActivity.this);
                                                                        view.setBackgroundColor(Color.parseColor("#cccccc"));
                                                                        LayoutParams params_2 = new LayoutParams(LayoutParams.FILL_PARENT, 1);
                                                                        view.setLayoutParams(params_2);
                                                                        tableLayout.addView(view);
                                                                        tableLayout.addView(tableRow);
                                                                        String fieldname = list_filter_field.get(add).get("fieldname");
                                                                        final String fieldsign = list_filter_field.get(add).get("fieldsign");
                                                                        String fieldsort = list_filter_field.get(add).get("fieldsort");
                                                                        if (fieldsort.equals("input")) {
                                                                            TextView textView = (TextView) LayoutInflater.from(ApplyFormActivity.this).inflate(R.layout.textview, null);
                                                                            textView.setText(fieldname);
                                                                            tableRow.addView(textView, 200, LayoutParams.WRAP_CONTENT);
                                                                            editText = (EditText) LayoutInflater.from(ApplyFormActivity.this).inflate(R.layout.edittext, null);
                                                                            editText.setSingleLine(true);
                                                                            // Id and tag are the field's index, so the same ids
                                                                            // repeat in every added copy.
                                                                            editText.setId(add);
                                                                            editText.setTag(add);
                                                                            map_key.put(fieldsign, editText);
                                                                            formList_1.add(map_key);
                                                                            tableRow.addView(editText);
                                                                        }
                                                                        if (fieldsort.equals("dateinput")) {
                                                                            TextView textView = (TextView) LayoutInflater.from(ApplyFormActivity.this).inflate(R.layout.textview, null);
                                                                            textView.setText(fieldname);
                                                                            tableRow.addView(textView, 200, LayoutParams.WRAP_CONTENT);
                                                                            editText = (EditText) LayoutInflater.from(ApplyFormActivity.this).inflate(R.layout.edittext, null);
                                                                            editText.setSingleLine(true);
                                                                            editText.setFocusable(true);
                                                                            map_key.put(fieldsign, editText);
                                                                            formList_1.add(map_key);
                                                                            editText.setOnFocusChangeListener(new OnFocusChangeListener() {
                                                                                @Override
                                                                                public void onFocusChange(View v, boolean hasFocus) {
                                                                                    if (hasFocus == true) {
                                                                                        int IYear = calendar.get(Calendar.YEAR);
                                                                                        int IMonth = calendar.get(Calendar.MONTH);
                                                                                        int IDay = calendar.get(Calendar.DAY_OF_MONTH);
                                                                                        new DatePickerDialog(ApplyFormActivity.this,
                                                                                                new DatePickerDialog.OnDateSetListener() {
                                                                                                    @Override
                                                                                                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                                                                                        EditText editText_1 = (EditText) map_key.get(fieldsign);
                                                                                                        editText_1.setText(year + "" + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                                                                                                    }
                                                                                                },
                                                                                                IYear, IMonth, IDay).show();
                                                                                    }
                                                                                }
                                                                            });
                                                                            tableRow.addView(editText);
                                                                        }
                                                                        if (fieldsort.equals("numinput")) {
                                                                            TextView textView = (TextView) LayoutInflater.from(ApplyFormActivity.this).inflate(R.layout.textview, null);
                                                                            textView.setText(fieldname);
                                                                            tableRow.addView(textView, 200, LayoutParams.WRAP_CONTENT);
                                                                            editText = (EditText) LayoutInflater.from(ApplyFormActivity.this).inflate(R.layout.edittext, null);
                                                                            DigitsKeyListener listener = new DigitsKeyListener(false, true);
                                                                            editText.setKeyListener(listener);
                                                                            editText.setSingleLine(true);
                                                                            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                                                                            map_key.put(fieldsign, editText);
                                                                            formList_1.add(map_key);
                                                                            tableRow.addView(editText);
                                                                        }

                                                                        if (fieldsort.equals("textarea")) {
                                                                            TextView textView = (TextView) LayoutInflater.from(ApplyFormActivity.this).inflate(R.layout.textview, null);
                                                                            textView.setText(fieldname);
                                                                            tableRow.addView(textView, 200, LayoutParams.WRAP_CONTENT);
                                                                            editText = (EditText) LayoutInflater.from(ApplyFormActivity.this).inflate(R.layout.edittext, null);
                                                                            editText.setSingleLine(false);
                                                                            map_key.put(fieldsign, editText);
                                                                            formList_1.add(map_key);
                                                                            tableRow.addView(editText);
                                                                        }
                                                                        // Each option's mapcheck key is its text plus "#"
                                                                        // plus mapcheck's size at that moment, so keys stay
                                                                        // distinct across copies: with 3 boxes already
                                                                        // registered, options A and B get "A#3" and "B#4".
                                                                        if (fieldsort.equals("checkbox")) {
                                                                            String sjzd = list_filter_field.get(add).get("sjzd");
                                                                            ObjectMapper mapper_1 = new ObjectMapper();
                                                                            List<Map<String, String>> list_checkbox = null;
                                                                            try {
                                                                                list_checkbox = mapper_1.readValue(sjzd, List.class);
                                                                            } catch (Exception e) {
                                                                                e.printStackTrace();
                                                                            }
                                                                            TextView textView = (TextView) LayoutInflater.from(ApplyFormActivity.this).inflate(R.layout.textview, null);
                                                                            textView.setText(fieldname);
                                                                            tableRow.addView(textView, 200, LayoutParams.WRAP_CONTENT);
                                                                            final List<String> listchecked = new ArrayList<>();
                                                                            for (int adds = 0; adds < list_checkbox.size(); adds++) {
                                                                                checkBox = new CheckBox(ApplyFormActivity.this);
                                                                                tableRow.addView(checkBox); //在textView的基础上添加
                                                                                checkBox.setText(list_checkbox.get(adds).get("selectvalue"));
                                                                                selectvalue = list_checkbox.get(adds).get("selectvalue");
                                                                                listchecked.add(selectvalue + "#" + mapcheck.size());
                                                                                checkBox.setChecked(false);
                                                                                checkBox.setTextSize(16);
                                                                                // These listeners only update isSelected; next
                                                                                // decides each option by asking its box in mapcheck
                                                                                // for isChecked.
                                                                                checkBox.setOnClickListener(new OnClickListener() {
                                                                                    @Override
                                                                                    public void onClick(View v) {
                                                                                        CheckBox checkBox_1 = (CheckBox) v;
                                                                                        boolean check_1 = checkBox_1.isChecked(); //是否被选中
                                                                                        if (check_1 == true) {
                                                                                            checked_value = checkBox_1.getText().toString();
                                                                                            isSelected.put(selectvalue, true);
                                                                                        } else {
                                                                                            isSelected.put(checked_value, false);
                                                                                        }
                                                                                    }
                                                                                });
                                                                                mapcheck.put(listchecked.get(adds), checkBox);
                                                                                // The stored value is the listchecked list itself,
                                                                                // and map_key is added to formList_1 once per
                                                                                // option, so next reads the same field several times
                                                                                // and ends with the same value.
                                                                                map_key.put(fieldsign, listchecked);
                                                                                formList_1.add(map_key);
                                                                            }
                                                                        }
                                                                        if (fieldsort.equals("select")) {
                                                                            String sjzd = list_filter_field.get(add).get("sjzd");
                                                                            ObjectMapper mapper_2 = new ObjectMapper();
                                                                            List<Map<String, String>> sp_list = null;
                                                                            try {
                                                                                sp_list = mapper_2.readValue(sjzd, List.class);
                                                                            } catch (Exception e) {
                                                                                e.printStackTrace();
                                                                            }
                                                                            TextView textView = (TextView) LayoutInflater.from(ApplyFormActivity.this).inflate(R.layout.textview, null);
                                                                            textView.setText(fieldname);
                                                                            tableRow.addView(textView, 200, LayoutParams.WRAP_CONTENT);
                                                                            Spinner spinner = new Spinner(ApplyFormActivity.this);
                                                                            spinner.setPrompt("请选择" + fieldname);
                                                                            // The adapter shows each option's "selectoption"
                                                                            // text, while the stored value is its "selectvalue";
                                                                            // pre-filled spinners show "selectvalue" instead.
                                                                            SimpleAdapter adapter = new SimpleAdapter(ApplyFormActivity.this, sp_list, android.R.layout.simple_spinner_item, new String[]{"selectoption"}, new int[]{android.R.id.text1});
                                                                            spinner.setAdapter(adapter);
                                                                            spinner.setSelection(0);
                                                                            spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
                                                                                @Override
                                                                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                                                                    // The item is a Map and is handed to org.json as it
                                                                                    // is (its toString text breaks on a space or "/" in
                                                                                    // an option). If a key is missing, the exception is
                                                                                    // only printed and map_key keeps its previous entry.
                                                                                    try {
                                                                                        JSONObject option = new JSONObject((Map) spinner.getItemAtPosition(i));
                                                                                        key = option.getString("selectoption");
                                                                                        json_value = option.getString("selectvalue");
                                                                                        map_key.put(fieldsign, json_value);
                                                                                    } catch (Exception e) {
                                                                                        e.printStackTrace();
                                                                                    }
                                                                                }

                                                                                @Override
                                                                                public void onNothingSelected(AdapterView<?> adapterView) {
                                                                                    map_key.remove(key);
                                                                                }
                                                                            });
                                                                            // Stores json_value as it stands, which is the last
                                                                            // choice made in any added copy's spinner, until
                                                                            // this spinner reports its own selection.
                                                                            map_key.put(fieldsign, json_value);
                                                                            formList_1.add(map_key);
                                                                            tableRow.addView(spinner);
                                                                        }
                                                                    }
                                                                    // The same name + "#" + uuid string is the copy key
                                                                    // in bigMap, the listdelete key and the delete
                                                                    // link's tag, so the delete handler can match all
                                                                    // three.
                                                                    String uuid = UUID.randomUUID().toString();
                                                                    String flag = add_form_name + "#" + uuid;
                                                                    Map<String, Object> map_delete = new HashMap<>();
                                                                    map_delete.put(flag, tableLayout);
                                                                    listdelete.add(map_delete);
                                                                    TextView tv_delete = new TextView(ApplyFormActivity.this);
                                                                    tv_delete.setText("删除");
                                                                    tv_delete.setTextSize(16);
                                                                    tv_delete.setTextColor(Color.parseColor("#2196f3"));
                                                                    tv_delete.setClickable(true);
                                                                    TextPaint tp = tv_delete.getPaint(); //下划线
                                                                    tp.setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                                                                    tv_delete.setGravity(Gravity.RIGHT);
                                                                    tv_delete.setTag(flag);
                                                                    tv_delete.setOnClickListener(new OnClickListener() {
                                                                        @Override
                                                                        public void onClick(View v) {
                                                                            if (CommonUtils.isFastDoubleClick())   //防止暴力点击
                                                                                return;
                                                                            // The part before "#" picks the form's list in
                                                                            // bigMap; the copy whose key equals the whole tag is
                                                                            // removed from it, and only then is the table looked
                                                                            // up in listdelete.
                                                                            String tag = (String) v.getTag();
                                                                            String[] split = tag.split("#");
                                                                            String s = split[0];
                                                                            boolean find = false;
                                                                            for (Map.Entry<String, List<Map<String, List<Map<String, Object>>>>> entry : bigMap.entrySet()) {
                                                                                String key = entry.getKey();
                                                                                if (key.equals(s)) {
                                                                                    List<Map<String, List<Map<String, Object>>>> currentList = entry.getValue();
                                                                                    for (int id = 0; id < currentList.size(); id++) {
                                                                                        Map<String, List<Map<String, Object>>> currentMap = currentList.get(id);
                                                                                        for (Map.Entry<String, List<Map<String, Object>>> entry_1 : currentMap.entrySet()) {
                                                                                            String key_1 = entry_1.getKey();
                                                                                            if (tag.equals(key_1)) {
                                                                                                find = true;
                                                                                                break;
                                                                                            }
                                                                                        }
                                                                                        if (find == true) {
                                                                                            currentList.remove(id);
                                                                                            break;
                                                                                        }
                                                                                    }
                                                                                    if (find == true) {
                                                                                        break;
                                                                                    }
                                                                                }
                                                                            }
                                                                            if (find == true) {
                                                                                for (int delete = 0; delete < listdelete.size(); delete++) {
                                                                                    Map<String, Object> stringTableLayoutMap = listdelete.get(delete);
                                                                                    // keySet().toString() of a single-entry map is the
                                                                                    // key in brackets, so "[fee#ab12]" becomes
                                                                                    // "fee#ab12" after the substring.
                                                                                    String substring = stringTableLayoutMap.keySet().toString();
                                                                                    String full_key = substring.substring(1, substring.length() - 1);
                                                                                    if (full_key.equals(tag)) {
                                                                                        TableLayout tableLayout_1 = (TableLayout) stringTableLayoutMap.get(full_key);
                                                                                        ll_main.removeView(tableLayout_1);
                                                                                    }
                                                                                }
                                                                            } else {
                                                                                // Shown when no copy in bigMap carries this tag, for
                                                                                // example when the copy was never registered because
                                                                                // its form name matched no bigMap key.
                                                                                U.toast(ApplyFormActivity.this, "删除失败");
                                                                            }
                                                                        }
                                                                    });

                                                                    // The delete link sits in the copy's last row; the
                                                                    // whole copy goes to the bottom of ll_main, and
                                                                    // map_2 registers its fields under flag in the
                                                                    // form's list.
                                                                    TableRow tableRow_4 = new TableRow(ApplyFormActivity.this);
                                                                    tableRow_4.setGravity(Gravity.RIGHT);
                                                                    tableRow_4.addView(tv_delete);
                                                                    tableLayout.addView(tableRow_4);
                                                                    ll_main.addView(tableLayout);
                                                                    map_2.put(flag, formList_1);
                                                                    currentList.add(map_2);
                                                                }
                                                            });
                                                        } else {
                                                            // Later pre-filled copies get a delete link tagged
                                                            // with formTag; its handler captures tb_1 and this
                                                            // copy's footer row and divider so it removes only
                                                            // them.
                                                            final TextView tv_delete = new TextView(ApplyFormActivity.this);  //kk!=0
                                                            tv_delete.setText("删除");
                                                            tv_delete.setTextSize(16);
                                                            tv_delete.setTextColor(Color.parseColor("#2196f3"));
                                                            tv_delete.setTag(formTag);
                                                            tv_delete.setGravity(Gravity.RIGHT);
                                                            tv_delete.setClickable(true);
                                                            TextPaint tp = tv_delete.getPaint(); //下划线
                                                            tp.setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                                                            tableRow_last.addView(tv_delete);
                                                            final TableLayout finalTb_1 = tb_1;
                                                            tv_delete.setOnClickListener(new OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    if (CommonUtils.isFastDoubleClick())   //防止暴力点击
                                                                        return;
                                                                    // The part before "#" picks the form's list in
                                                                    // bigMap, and the copy whose key equals the whole
                                                                    // tag is dropped from it.
                                                                    String tag = tv_delete.getTag().toString();
                                                                    String[] split_1 = tag.split("#");
                                                                    String formTag_2 = split_1[0];
                                                                    boolean sure_delete = false;
                                                                    for (Map.Entry<String, List<Map<String, List<Map<String, Object>>>>> entry2 : bigMap.entrySet()) {
                                                                        String form_tag = entry2.getKey();
                                                                        if (form_tag.equals(formTag_2)) {
                                                                            List<Map<String, List<Map<String, Object>>>> list_tag = entry2.getValue();
                                                                            for (int lt = 0; lt < list_tag.size(); lt++) {
                                                                                Map<String, List<Map<String, Object>>> map_list_tag = list_tag.get(lt); //每条form
                                                                                for (Map.Entry<String, List<Map<String, Object>>> entry1 : map_list_tag.entrySet()) {
                                                                                    String form_full_tag = entry1.getKey();  //each 每条form的key
                                                                                    if (tag.equals(form_full_tag)) {
                                                                                        sure_delete = true;
                                                                                        break;
                                                                                    }
                                                                                }
                                                                                if (sure_delete == true) {
                                                                                    list_tag.remove(lt);
                                                                                    break;
                                                                                }
                                                                            }
                                                                            if (sure_delete == true) {
                                                                                break;
                                                                            }
                                                                        }
                                                                    }
                                                                    if (sure_delete == true) {
                                                                        String my_Tag = (String) v.getTag();
                                                                        String[] split = my_Tag.split("#");
                                                                        // The uuid after "#" is the listdelete key
                                                                        // registered for this copy in startForm, which leads
                                                                        // to its per-copy table.
                                                                        String uuid = split[1];
                                                                        for (int i1 = 0; i1 < listdelete.size(); i1++) {
                                                                            Map<String, Object> each_table = listdelete.get(i1);
                                                                            String trueKey = each_table.keySet().toString();
                                                                            String last_key = trueKey.substring(1, trueKey.length() - 1);
                                                                            if (last_key.equals(uuid)) {
                                                                                new_tableLayout = (TableLayout) each_table.get(last_key);
                                                                                finalTb_1.removeView(new_tableLayout);
                                                                                finalTb_1.removeView(tableRow_last);
                                                                                finalTb_1.removeView(view_last);
                                                                            }
                                                                        }
                                                                    } else {
                                                                        U.toast(ApplyFormActivity.this, "删除失败");
                                                                    }
                                                                }
                                                            });
                                                        }
                                                    }
                                                }
                                                // Stops reading the current count map after its
                                                // matching entry; the outer loop still goes on to
                                                // later count maps.
                                                break;
                                            }
                                        }
                                    }
                                }
                                // Stored even when empty, so next and the add link find every
                                // drawn form by name.
                                bigMap.put(first_part_formName, list);
                                ll_main.addView(tb_1);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Any request failure only shows the network error and draws nothing.
                U.showNetErr(ApplyFormActivity.this);
            }
        });
    }

    public void back(View view) {
        // Closes only this screen; values typed here are not kept.
        finish();
    }

    public void next(View view) {
        if (CommonUtils.isFastDoubleClick())   //防止暴力点击
            return;
        String content = "";
        Map<String, String> map = new HashMap<>();
        Map<String, String> valueMap = new HashMap<>();
        // First pass: every copy becomes a JSON object string of fieldsign to value, stored under
        // the form name plus the copy's position. Copies keyed "fee" and "fee#ab12" become "fee0"
        // and "fee1"; after a delete the positions shift, so the numbers stay consecutive.
        for (Map.Entry<String, List<Map<String, List<Map<String, Object>>>>> entry : bigMap.entrySet()) {
            String formKey = entry.getKey();
            List<Map<String, List<Map<String, Object>>>> value2 = entry.getValue();
            //由formKey得geshu
            map_geshu.put(formKey, value2.size());
            for (int i = 0; i < value2.size(); i++) {
                Map<String, List<Map<String, Object>>> listMap = value2.get(i);
                for (Map.Entry<String, List<Map<String, Object>>> stringListEntry : listMap.entrySet()) {
                    String fullKey = stringListEntry.getKey();
                    // Dropping everything after "#" turns both plain and uuid-tagged copy keys
                    // back into the form name.
                    String realKey = fullKey.split("#")[0];
                    String trueKey = realKey + i;
                    List<Map<String, Object>> value1 = stringListEntry.getValue(); //得到每条表单list
                    for (int j = 0; j < value1.size(); j++) {
                        //valueMap可能重复取key的值来改变    每次循环之前重新新建
                        String keyValue = value1.get(j).keySet().iterator().next().toString();
                        try {
                            // The nested try blocks sort each stored value by type. An EditText
                            // gives its trimmed text. Anything else throws on the cast and falls
                            // to the next block, where null, "null" or "" gives an empty string and a
                            // List is read as checkbox keys. A plain String throws again on the
                            // List cast and lands in the last block, where the check_null marker
                            // becomes "" and any other value is used as it is.
                            value = ((EditText) value1.get(j).get(keyValue)).getText().toString().trim();
                        } catch (Exception e) {
                            try {
                                if (value1.get(j).get(keyValue) == null || value1.get(j).get(keyValue).equals("null") || value1.get(j).get(keyValue).equals("")) {
                                    value = "";
                                } else {
                                    // The value starts as "" and each option appends a comma and
                                    // its text if checked, or just a comma: boxes "A#3" checked
                                    // and "B#4" unchecked give ",A,".
                                    List list1 = (List) value1.get(j).get(keyValue);  //只有checkbox转为list     checkbox*************
                                    value = "";
                                    for (int k = 0; k < list1.size(); k++) {
                                        String checkValue = "";
                                        CheckBox checkBox = mapcheck.get(list1.get(k));
                                        boolean sure_checked = checkBox.isChecked();
                                        if (sure_checked)
                                            checkValue = mapcheck.get(list1.get(k)).getText().toString();
                                        value = value + "," + checkValue;
                                    }
                                }
                            } catch (Exception e1) {
                                if (value1.get(j).get(keyValue).toString().equals(check_null)) {
                                    value = "";
                                }
                                else {
                                    value = value1.get(j).get(keyValue).toString();
                                }
                            }
                        }
                        // Re-serialised after each field, so the string left at the end holds
                        // every field of the copy; a later write of the same fieldsign replaces
                        // the earlier value.
                        valueMap.put(keyValue, value);
                        try {
                            content = mapper.writeValueAsString(valueMap);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    map.put(trueKey, content);
                    // Reset per copy; a copy with no fields after another copy is stored as null,
                    // which the JSON writer emits as null.
                    content = null;
                    valueMap = new HashMap<>();
                }
            }
        }
        try {
            //判断基本表单是填了几项
            int sureGo = 0;
            // Second pass: counts non-empty values in copies whose key contains "basicform", using
            // the same cast order as the first pass.
            for (Map.Entry<String, List<Map<String, List<Map<String, Object>>>>> stringListEntry : bigMap.entrySet()) {
                List<Map<String, List<Map<String, Object>>>> value = stringListEntry.getValue();
                for (int bb = 0; bb < value.size(); bb++) {
                    String key_basicform = value.get(bb).keySet().iterator().next().toString();
                    if (key_basicform.contains("basicform")) {
                        List list1 = value.get(bb).get(key_basicform);
                        for (int nn = 0; nn < list1.size(); nn++) {
                            String mapKey = ((Map) list1.get(nn)).keySet().iterator().next().toString();
                            try {
                                this.value = ((EditText) ((Map) list1.get(nn)).get(mapKey)).getText().toString().trim();
                            } catch (Exception e) {
                                try {
                                    if (((Map) list1.get(nn)).get(mapKey).equals("null") || ((Map) list1.get(nn)).get(mapKey).equals("")) {
                                        this.value = "";
                                    }
                                    else {
                                        List list2 = (List) ((Map) list1.get(nn)).get(mapKey);  //只有checkbox转为list     checkbox*************
                                        this.value = "";
                                        for (int k = 0; k < list2.size(); k++) {
                                            String checkValue = "";
                                            CheckBox checkBox = mapcheck.get(list2.get(k));
                                            boolean sure_checked = checkBox.isChecked();
                                            if (sure_checked)
                                                checkValue = mapcheck.get(list2.get(k)).getText().toString();
                                            this.value = this.value + "," + checkValue;
                                        }
                                    }
                                } catch (Exception e1) {
                                    if (((Map) list1.get(nn)).get(mapKey).toString().equals("null") || ((Map) list1.get(nn)).get(mapKey).toString().equals("")) {
                                        this.value = "";
                                    }
                                    else {
                                        this.value = ((Map) list1.get(nn)).get(mapKey).toString();
                                    }
                                }
                            }
                            if (!this.value.equals("")) {
                                sureGo++;
                            }
                        }
                    }
                }
            }
            // With no counted value the toast asks for at least one basic form field and the
            // screen stays open.
            if (sureGo == 0) {
                U.toast(ApplyFormActivity.this, "申请基本表单至少填一项");
            }
            else {
                // Example of U.JSON: {"basicform0":"{\"a\":\"1\"}"}#_#{"basicform":1}; each copy's
                // fields are a JSON string inside the outer object, so its quotes are escaped.
                String FormContent = mapper.writeValueAsString(map);
                String countJson = mapper.writeValueAsString(map_geshu);
                String content_json = FormContent + "#_#" + countJson;
                Intent intent = new Intent(ApplyFormActivity.this, StartApplyMaterialActivity.class);
                U.JSON = content_json;
                String flag = "";
                String nodename = "";
                // Without a flag extra both flag and nodeName are sent as empty strings; otherwise
                // both extras are forwarded and nodeName is also stored in U.NODENAME.
                if (this.intent.getStringExtra("flag") == null) {
                    flag = "";
                } else {
                    flag = this.intent.getStringExtra("flag");
                    nodename = this.intent.getStringExtra("nodeName");
                }
                intent.putExtra("flag", flag);
                intent.putExtra("nodeName", nodename);
                U.NODENAME = nodename;
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 该方法用于checkbox选择的多个内容转换string
    public String changeList(List<String> tagList) {
        StringBuffer sb = new StringBuffer();
        if (tagList != null && tagList.size() > 0) {
            for (int i = 0; i < tagList.size(); i++) {
                if (i == tagList.size() - 1) {
                    sb.append(tagList.get(i));
                } else {
                    sb.append(tagList.get(i) + ",");
                }
            }
        }
        return sb.toString();
    }

}
