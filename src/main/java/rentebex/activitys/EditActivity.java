/*
 * Full-screen text editor configured through KengSDK's static fields. It prefills the field with
 * the hint text, caps its length, and reports the current text to the EditTextListener once at
 * start and after every change. Tapping the surrounding area or closing the soft keyboard both end
 * in closeEditView, which notifies the close listener and finishes.
 */
package rentebex.activitys;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import rentebex.baseframe.kengsdk.R;
import rentebex.core.KengSDK;
import rentebex.handler.SoftKeyboardStateHelper;
import rentebex.listeners.CommonCloseListener;
import rentebex.listeners.EditTextListener;
import rentebex.utils.Utils;

public class EditActivity extends KengBaseActivity {
    //获得editext对象
    private EditText edittext;
    //整个modal的布局对象
    private RelativeLayout editview;
    private RelativeLayout editbgview;
    private int wordNumber;
    private String hinttext;
    private CommonCloseListener _mCommonCloseListener;
    private EditTextListener  _mEditTextListener;
    /**
     * 关闭editview的唯一命令
     */
    public void closeEditView(){
        // A tap and a keyboard close can both fire; once finishing, later calls return early so
        // onClose runs only once.
        if(isFinishing()) return;
        _mCommonCloseListener.onClose();
        finish();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //更改可视界面为 rentebex_editview
        setContentView(R.layout.rentebex_editview);
        // hinttext and wordNumber are overwritten right after by the values from KengSDK; a word
        // count of 0 there falls back to 120.
        hinttext=null;
        wordNumber=7;//默认7个字
        hinttext=KengSDK.mHintText;
        wordNumber=KengSDK.mWordNumber;
        //获取最大字数，默认120个字
        if(wordNumber==0){
            wordNumber=120;
        }

        //获取关闭回调处理接口
        _mCommonCloseListener=KengSDK.mCmmonCloseListener;
        //获取文本回调处理接口
        _mEditTextListener=KengSDK.mEditTextListener;

        edittext  = (EditText) findViewById(R.id.rentebex_editview); 
        editview=(RelativeLayout)findViewById(R.id.rentebex_editactivityview);
        editbgview=(RelativeLayout)findViewById(R.id.rentebex_editbgview);
        
        SpannableString s = new SpannableString(hinttext);
        edittext.setText(s);
        // Gives the listener the starting text even if the user never types.
        _mEditTextListener.getText(hinttext);
        edittext.requestFocus();
        // Shows the keyboard on open; its later closing is what SoftKeyboardStateHelper reports
        // below.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE); //显示键盘
        //只允许输入字母、数字、_ 和 -
        InputFilter limitfilter=new InputFilter(){
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // One rejected character drops the whole inserted chunk, because returning ""
                // inserts nothing and returning null keeps the input unchanged. For example,
                // pasting "ab!" adds none of it. Character.isLetterOrDigit also accepts non-Latin
                // letters such as Chinese characters.
                for(int i=start;i<end;i++){//遍历输入的文字
                    if (!Character.isLetterOrDigit(source.charAt(i))&&!Character.toString(source.charAt(i)).equals("_")&&!Character.toString(source.charAt(i)).equals("-")){
                        Utils.showLongToast("提示：不支持表情包输入哦！","TEST");
                        return "";
                    }
                }
                return null;
            }
        };
        
        // The length filter runs after the character filter and caps the text at wordNumber
        // characters.
        InputFilter limitLength=new InputFilter.LengthFilter(wordNumber); //限制输入字数
        
        // setFilters replaces any filters set by the layout, and the filters are applied in array
        // order.
        edittext.setFilters(new InputFilter[]{limitfilter,limitLength});//设置过滤字数
        
        edittext.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,  int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {//输入文本后
                String text=edittext.getText().toString();
                // Reads the field rather than s; both hold the same text at this point.
                _mEditTextListener.getText(text);
            }
        });
        //底层灰色区域监听，点击取消修改
        editview.setOnClickListener(new View.OnClickListener() {      
            @Override
            public void onClick(View arg0) {
                closeEditView();
            }
        });
        //监听软键盘的动作
        SoftKeyboardStateHelper softKeyboardStateHelper = new SoftKeyboardStateHelper(editbgview);
        softKeyboardStateHelper.addSoftKeyboardStateListener(new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {
            }
            @Override
            public void onSoftKeyboardClosed() {
                // 回车时，键盘关闭，关闭编辑页面
                closeEditView();
                // Runs after finish has been requested, on a view of the closing activity.
                editbgview.requestFocus();
            }
        });
        
    }

}
