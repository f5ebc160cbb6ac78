package com.squareup.wire;

import zq.h_2;

public interface p_2 {
  long a();

  void b();

  h_2 c();

  int d();

  String e();

  void f(int p0);

  int g();

  o h();

  int i();

  h_2 j(int p0);

  long k();

  int nextTag();
}
