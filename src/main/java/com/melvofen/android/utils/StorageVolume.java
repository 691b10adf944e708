package com.melvofen.android.utils;
