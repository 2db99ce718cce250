#!/usr/bin/env bash
# Run by Maven (pom.xml, generate-sources) after the AARs are copied to target/aars: unpacks each
# AAR's classes (monitor's into the test classes), compiles every res folder with Debian's aapt2
# and links them into target/resources.ap_ with the libraries' R classes. The app's R is the
# committed src/main/java/com/ralvatro/app/R.java, whose ids res/values/public.xml pins.
set -euo pipefail
cd "$(dirname "$0")"
AAPT2=/usr/lib/android-sdk/build-tools/debian/aapt2
T=target
rm -rf $T/res $T/generated-sources/aapt
mkdir -p $T/res $T/generated-sources/aapt $T/classes $T/test-classes
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aars/$name
  rm -rf "$dir"
  unzip -q -o "$aar" -d "$dir"
  dest=$T/classes
  [ "$name" = monitor ] && dest=$T/test-classes
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$dest" -x 'META-INF/*'
  [ -d "$dir/res" ] && "$AAPT2" compile --dir "$dir/res" -o "$T/res/$name.zip"
done
"$AAPT2" compile --dir src/main/res -o $T/res/app.zip
libraries=()
for zip in $T/res/*.zip; do
  [ "$zip" = $T/res/app.zip ] || libraries+=(-R "$zip")
done
"$AAPT2" link -o $T/resources.ap_ -I /usr/share/android-framework-res/framework-res.apk \
  --manifest src/main/AndroidManifest.xml "${libraries[@]}" -R $T/res/app.zip --auto-add-overlay \
  --java $T/generated-sources/aapt --non-final-ids --custom-package androidx.appcompat \
  --extra-packages androidx.activity:androidx.appcompat.resources:androidx.cardview:androidx.coordinatorlayout:androidx.core:androidx.customview:androidx.drawerlayout:androidx.fragment:androidx.loader:com.google.android.material:androidx.recyclerview:androidx.transition:androidx.vectordrawable:androidx.vectordrawable.animated:androidx.viewpager:androidx.viewpager2
