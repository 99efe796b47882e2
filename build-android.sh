#!/usr/bin/env bash
# Run by Maven (generate-sources): puts the AARs' classes on the class path, links the resources with
# aapt into R and target/resources.ap_, writes Robolectric's test_config.properties and compiles the
# Kotlin sources with kotlinc and the Kotlin Android Extensions plugin.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
JARJAR_RULES="rule android.support.annotation.** androidx.annotation.@1
rule android.support.media.ExifInterface** androidx.exifinterface.media.ExifInterface@1
rule android.support.v7.widget.** androidx.recyclerview.widget.@1"

rm -rf $T/aar-unpacked && mkdir -p $T/aar-unpacked $T/classes $T/test-classes $T/generated-sources/r $T/kotlin-classes
echo "$JARJAR_RULES" > $T/jarjar.rules

# Each AAR: res for aapt, classes into target/classes (test-only ones into target/test-classes).
res_args=() packages=()
for aar in $T/aars/all/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-unpacked/$name
  unzip -q -o "$aar" -d "$dir"
  dest=$T/test-classes
  [ -e "$T/aars/main/$name.aar" ] && dest=$T/classes
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -e "$jar" ] || continue
    case "$name" in picasso-*|expandablerecyclerview-*)
      java -cp "$T/tools/jarjar/*" org.pantsbuild.jarjar.Main process $T/jarjar.rules "$jar" "$jar.jj"
      mv "$jar.jj" "$jar";;
    esac
    unzip -qq -o "$jar" -d $dest
  done
  rm -f $dest/META-INF/*.SF $dest/META-INF/*.RSA $dest/META-INF/*.DSA $dest/META-INF/MANIFEST.MF
  if [ "$dest" = $T/classes ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
packages+=(com.ryanbrooks.expandablerecyclerview)

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I $FRAMEWORK -S src/main/res "${res_args[@]}" \
  -J $T/generated-sources/r --custom-package com.albelio.new_wallpapers4k \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F $T/resources.ap_
rm -f $T/generated-sources/r/com/albelio/new_wallpapers4k/Manifest.java

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.albelio.new_wallpapers4k
EOF

# kotlinc with the Android Extensions plugin, unshaded for the plain compiler.
plugin=$T/tools/plugin/kotlin-android-extensions-unshaded.jar
echo "rule org.jetbrains.kotlin.com.intellij.** com.intellij.@1" > $T/plugin.rules
java -cp "$T/tools/jarjar/*" org.pantsbuild.jarjar.Main process $T/plugin.rules \
  $T/tools/plugin/kotlin-android-extensions-*[0-9].jar $plugin
java -cp "$T/tools/kotlinc/*" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler \
  -no-stdlib -no-reflect -jvm-target 1.8 -module-name new_wallpapers4k -Xskip-metadata-version-check \
  -Xnullability-annotations=@android.annotation:warn -nowarn \
  -Xplugin=$plugin \
  -P plugin:org.jetbrains.kotlin.android:package=com.albelio.new_wallpapers4k \
  -P "plugin:org.jetbrains.kotlin.android:variant=main;$PWD/src/main/res" \
  -classpath "$(cat $T/compile.classpath):$T/classes" \
  -d $T/kotlin-classes src/main/java $T/generated-sources/r stubs/src
cp -r $T/kotlin-classes/. $T/classes/
