/*
 * Transparent popup activity that shows fixed usage figures and their percentage, offers a button
 * back to MainActivity, and closes itself after a delay taken from the starting intent.
 */
package rw.ktrn.agent;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.text.NumberFormat;

public class NotificationActivity extends Activity {

    int total,used,rate;
    NotificationActivity activity = this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NumberFormat nf = NumberFormat.getNumberInstance();
        super.onCreate(savedInstanceState);
        // 액티비티 투명하게   onCreate 함수안에 setContentView 보다 전에 있어야한다.
        Window window = getWindow();
        // With a transparent window background, only the layout's own views are drawn over
        // whatever is beneath the activity.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.notification);

        TextView tv_used = findViewById(R.id.tv_title);
        TextView tv_total = findViewById(R.id.tv_content);
        TextView tv_rate = findViewById(R.id.tv_rate);

        TextView btn_detail = findViewById(R.id.btn_detail);

        //인텐트의 매개변수들을 추출하여 데이터를 처리한다.
        Intent intent = getIntent();
        intent.getStringExtra("TITLE");
        intent.getStringExtra("MESSAGE");
        // A missing DELAY falls back to 50000 ms; the messaging service passes 10000.
        int delay = intent.getIntExtra("DELAY",50000);
        // need data analysis
        total = 12345; used=9743;
        // The zero check avoids dividing by zero; integer division truncates, so 9743 * 100 /
        // 12345 gives 78, shown as "78 %".
        if(total != 0) {
            rate = (used*100)/total;
        } else {
            rate = 0;
        }
        //데이터가 처리되었으므로 텍스트 뷰에 해당 내용을 적용
        tv_used.setText(nf.format(used));
        tv_total.setText(nf.format(total));
        tv_rate.setText(rate+" %");

        btn_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(activity, MainActivity.class);
                // 푸시 메시지 팝업용 변수 전달
                intent.putExtra("PUSH_4G_NUMBER", "0770000000");
                startActivity(intent);

                // Finishing after starting MainActivity keeps this popup from staying behind it.
                finish();
            }
        });

        //지정된 지연 시간이 지나면 해당 액티비티를 종료함
        if (delay > 0) {
            (new Handler()).postDelayed(new Runnable() {
                // Runs on the main thread after delay ms, for example 10 seconds for 10000, and
                // closes the popup; with a zero or negative delay nothing is posted and the popup
                // stays until the button closes it.
                @Override
                public void run() {
                    finish();
                }
            }, delay);

        }
    }
}
