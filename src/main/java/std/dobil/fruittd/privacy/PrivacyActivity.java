/*
 * Shows a privacy notice as HTML with a tappable policy link and lets the user into the Unity
 * player activity only after consent. Consent is kept as a version number in the "base"
 * preferences. When the stored number matches the current one, onCreate moves on at once.
 * Otherwise the agree button saves the number first. Rejecting ends the process.
 */
package std.dobil.fruittd.privacy;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.unity3d.player.UnityPlayerActivity;

import std.dobil.fruittd.R;

public class PrivacyActivity extends Activity
{
    private Boolean hasAccept = false;
    public String htmlStr;
    private TextView textView;

    /**
     * Raising this makes every stored consent stale, so the notice shows again on next launch.
     */
    private final int CUR_PRIVACY_VERSION = 1;
    private final String PRIVACY_KEY = "DobilFTDPV";

    private SharedPreferences.Editor editor;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);

        htmlStr = "<h1>隐私政策</h1><br/>" +
                "1.欢迎使用本游戏，我们非常重视您的个人隐私保护，在使用本游戏前，请您充分阅读并理解" +
                "<a href=\"" + getString(R.string.privacyUrl) + "\">《隐私政策》</a>各条款。" +
                "<br/>"+
                "2.我们将严格遵守相关法律法规和隐私政策以保护您的个人隐私。为确保您的游戏体验，" +
                "我们会向您申请部分必要权限，您可选择同意或者拒绝，拒绝可能会导致无法进入本游戏。" +
                "只有经过明示的权限才会在实现功能和服务时使用，不会收集隐私政策中没有明确的权限。<br/>" +
                "<b>如果同意请点击\"同意\"，即表示您已经充分理解、同意该隐私政策，我们会尽全力保护您的个人隐私安全。</b><br/>" +
                "<br/>权限使用目的说明：<br/>" +
                "若拒绝可能导致游戏部分功能无法运行<br/>" +
                "电话、定位权限（用于Taptap广告）<br/>" +
                "存储（用于游戏存档）<br/>";

        Log.d("", "onCreate:"+getString(R.string.privacyUrl));
        textView = findViewById(R.id.texPrivacy);
        textView.setText(Html.fromHtml(htmlStr));
        textView.setClickable(true);
        // Without LinkMovementMethod the anchor in the HTML would not respond to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        SharedPreferences base = getSharedPreferences("base", MODE_PRIVATE);
        // A missing key reads as 0, which never equals the current version 1, so a first launch
        // shows the notice.
        hasAccept = base.getInt(PRIVACY_KEY,0) == CUR_PRIVACY_VERSION;
        if (hasAccept){
            ChangeToUnityScene();
        }
        findViewById(R.id.agreeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editor = base.edit();
                editor.putInt(PRIVACY_KEY, CUR_PRIVACY_VERSION);
                // commit writes synchronously, so consent is stored before the Unity activity
                // starts.
                editor.commit();
                ChangeToUnityScene();
            }
        });
        findViewById(R.id.rejectBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
    }

    private void ChangeToUnityScene(){
        Intent intent = new Intent();
        intent.setClass(PrivacyActivity.this, UnityPlayerActivity.class);
        startActivity(intent);
        // finish drops this screen from the back stack, so Back cannot return to the notice.
        finish();
    }
}
