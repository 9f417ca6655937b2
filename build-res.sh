#!/bin/sh
# Unpacks the AARs that maven-dependency-plugin copied into target/aar-files: their classes go to
# target/classes, their resources to aapt, which makes R (constant ids) and target/app.ap_.
set -e
T=target
mkdir -p $T/classes $T/aar $T/generated-sources/r
RES=""; PKGS=""
for f in $T/aar-files/*.aar; do
  [ -e "$f" ] || continue
  n=$(basename "$f" .aar)
  d=$T/aar/$n
  rm -rf "$d"; mkdir -p "$d"
  unzip -q -o "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $T/classes
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES="$RES -S $d/res"
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    PKGS="${PKGS:+$PKGS:}$p"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
  ${PKGS:+--extra-packages $PKGS} -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/app.ap_
