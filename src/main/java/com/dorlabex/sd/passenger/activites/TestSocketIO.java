/*
 * Test screen whose two buttons open and close a Socket.IO connection to the server's public
 * address on port 2022. Each connect tap builds a new socket and stores it in the field. The
 * disconnect button and onDestroy close whichever socket the field holds, if any.
 */
package com.dorlabex.sd.passenger.activites;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.dorlabex.sd.passenger.R;
import com.dorlabex.sd.passenger.Connections.ApiCall;

public class TestSocketIO extends AppCompatActivity {
/**
 * Holds the most recently created socket; it stays null until the first connect tap.
 */
Socket mSocket;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_socket_io);

        findViewById(R.id.connected).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connectSocketPassenger();
            }
        });
        findViewById(R.id.disconnected).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check covers a disconnect tap before any connect.
                if (mSocket != null) {
                    mSocket.disconnect();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The socket is closed with the screen.
        if (mSocket != null) {
            mSocket.disconnect();
        }
        super.onDestroy();
    }

    private void connectSocketPassenger() {
        try {
            // IO.socket parses the address and can throw, which is caught below. connect() returns
            // at once while the connection opens in the background.
            mSocket = IO.socket(ApiCall.publicIP+":2022");
            mSocket.connect();

        } catch (Exception e) {
            Log.e("SocketDriver-Ex ", "" + e);
        }
    }
}
