/*
 * Turns system phone-state and SMS broadcasts into band commands through BlePhoneOperation,
 * ignoring every broadcast while the band is disconnected. A ringing state sends the caller's
 * number, idle and off-hook both send the off-hook frame, and a received SMS sends the sender's
 * number after showing its text in a toast. BlePhoneOperation must already be constructed, since
 * getInstance throws otherwise.
 */
package com.zendavex.cardioconnect.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.PhoneStateListener;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.zendavex.cardioconnect.BleSportsApplication;
import com.zendavex.library.utils.DateUtil;
import com.zendavex.library.utils.zhy.L;

import java.util.Date;

public class PhoneReceiver extends BroadcastReceiver {
    private static final String TAG = "PhoneReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        L.i(TAG, "action=" + intent.getAction());
        // Checked before any action test so neither branch writes to the band while it is
        // disconnected.
        if (!BleSportsApplication.getInstance().isBleConnected()) return;
        if (intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
            // 来电号码
            String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The state is read from the telephony service when the broadcast arrives rather than
            // from the intent; incomingNumber is null whenever the intent lacks that extra.
            int state = telephony.getCallState(); // 获取通话状态
            L.i(TAG, "广播方式 电话状态改变 state=" + state);
            // 获得手机的状态
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:    // 振铃状态时要做的工作
                    L.i(TAG, "响铃:来电号码" + incomingNumber);
                    BlePhoneOperation.getInstance().writeCmdOfIncomingCall(incomingNumber);
                    break;
                // Idle and off-hook send the same frame, so the band receives nothing that tells a
                // hang-up apart from an answer.
                case TelephonyManager.CALL_STATE_IDLE:            // 空闲状态的工作——初始状态
                    L.i(TAG, "挂断");
                    BlePhoneOperation.getInstance().writeCmdOfOffhook();

                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:    // 摘机状态的工作——接通

                    L.i(TAG, "接听");
                    BlePhoneOperation.getInstance().writeCmdOfOffhook();

                    break;
                default:
                    break;
            }
        }

        if (intent.getAction().equals(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)) {

            // 接收短信内容
            String msgTxt = "";
            // 发送号码
            String senderNumber = "";
            // 接收时间
            String receiveTime = "";

            // 处理短信内容
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // pdus短信单位 {protocol description units}是规定了的
                Object[] pdusObj = (Object[]) bundle.get("pdus");

                // 只处理第一条
                if (pdusObj.length > 0) {
                    SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdusObj[0]);
                    msgTxt = sms.getMessageBody();
                    // 输入日期
                    Date date = new Date(sms.getTimestampMillis());

                    receiveTime = DateUtil.formatDateTimeString(date);
                    senderNumber = sms.getOriginatingAddress();

                    // The toast shows the decoded body, but the band gets only the sender number,
                    // cut to 17 characters by BlePhoneOperation.
                    Toast.makeText(context, msgTxt, Toast.LENGTH_LONG).show();

                    String str = "发送人：" + senderNumber + "  短信内容：" + msgTxt + "接受时间：" + receiveTime;
                    L.i(TAG, str);

                    BlePhoneOperation.getInstance().writeCmdOfReceiveSms(senderNumber);
                }
            }

        }
    }

    /**
     * Applies the same state-to-command mapping as the broadcast branch but without the connection
     * check; its callback only fires once it is registered with a TelephonyManager.
     */
    PhoneStateListener listener = new PhoneStateListener() {

        // 下面咱们来重写这个方法，这个方法会在电话状态发生改变时被调用
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    System.out.println("挂断");
                    BlePhoneOperation.getInstance().writeCmdOfOffhook();
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    System.out.println("接听");
                    BlePhoneOperation.getInstance().writeCmdOfOffhook();

                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    System.out.println("响铃:来电号码" + incomingNumber);
                    BlePhoneOperation.getInstance().writeCmdOfIncomingCall(incomingNumber);
                    break;
            }
        }

    };
}
