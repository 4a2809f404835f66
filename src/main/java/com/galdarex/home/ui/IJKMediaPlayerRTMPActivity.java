package com.galdarex.home.ui;

import androidx.appcompat.app.AppCompatActivity;

public class IJKMediaPlayerRTMPActivity extends AppCompatActivity {
}
