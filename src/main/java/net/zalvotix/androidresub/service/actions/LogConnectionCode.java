/*
 * Records a response code and an HTTP status for a server call, and when run it forwards both to
 * logServerConnection on the instrumented API. The enum is stored as its ordinal so that the pair
 * survives parcelling.
 */
package net.zalvotix.androidresub.service.actions;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import net.zalvotix.androidresub.InstrumentedUtil;
import net.zalvotix.androidresub.data.source.remote.info.RespCode;

public class LogConnectionCode implements IOneShotApiAction {

    private final RespCode respCode;
    private final int httpCode;

    /**
     * When no status is given, the action records 200 alongside the given code.
     */
    public LogConnectionCode(RespCode respCode){
        this(respCode, 200);
    }

    public LogConnectionCode(RespCode respCode, int httpCode) {
        this.respCode = respCode;
        this.httpCode = httpCode;
    }

    /**
     * The ordinal is turned back into a constant by indexing values(), so writer and reader must
     * share the same RespCode order. An out-of-range int throws ArrayIndexOutOfBoundsException.
     */
    private LogConnectionCode(Parcel in) {
        respCode = RespCode.values()[in.readInt()];
        httpCode = in.readInt();
    }

    @Override
    public void runAction(Context context) {
        InstrumentedUtil
                .getApi(context)
                .logServerConnection(respCode, httpCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(respCode.ordinal());
        dest.writeInt(httpCode);
    }

    public static final Parcelable.Creator<LogConnectionCode> CREATOR = new Creator<LogConnectionCode>() {
        @Override
        public LogConnectionCode createFromParcel(Parcel in) {
            return new LogConnectionCode(in);
        }

        @Override
        public LogConnectionCode[] newArray(int size) {
            return new LogConnectionCode[size];
        }
    };
}
