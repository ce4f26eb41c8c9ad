#!/bin/sh
# Unpacks the library AARs that Maven copied to target/aars, puts their classes in target/classes
# and makes R and the resources apk with Debian's aapt, the app's res first.
set -e
t=$PWD/target
mkdir -p $t/aar $t/classes $t/generated-sources/r
res= pkgs=
for a in $t/aars/*.aar; do
  d=$t/aar/$(basename $a .aar)
  mkdir -p $d
  (cd $d && jar xf $a)
  [ ! -f $d/classes.jar ] || (cd $t/classes && jar xf $d/classes.jar)
  if [ -d $d/res ]; then
    res="$res -S $d/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages ${pkgs#:} -J $t/generated-sources/r -F $t/resources.ap_
