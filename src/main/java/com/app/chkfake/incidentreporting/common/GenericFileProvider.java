package com.app.chkfake.incidentreporting.common;

import b.h.e.b_2;

public class GenericFileProvider extends b_2 {
}
