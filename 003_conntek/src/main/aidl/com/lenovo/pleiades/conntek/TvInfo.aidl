package com.lenovo.pleiades.conntek;

parcelable TvInfo;
