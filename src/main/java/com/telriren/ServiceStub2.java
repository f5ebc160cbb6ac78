package com.telriren;

import android.os.Binder;

public abstract class ServiceStub2 extends Binder implements IRiskService
{
    public static final int TRANSACTION_ID;

    static
    {
        // TRANSACTION_ID is always 0, set once when the class loads.
        int id = 0;

        TRANSACTION_ID = id;
    }

}
