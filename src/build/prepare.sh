#!/usr/bin/env bash
# Build step run by Maven at generate-sources (see NOTES "Build"): unpacks the AARs into the
# class path, makes R with aapt and writes Robolectric's test_config.properties.
set -euo pipefail
out=$1
port=${2:-18080}
base=$(pwd)
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r" "$out/aar-x"
res=(-S src/main/res)
pkgs=com.quasalix.core
for aar in "$out"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$out/aar-x/$name"
  if [[ ! -d $dir ]]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    dest=classes; [[ $name == androidx.test.* ]] && dest=test-classes
    if [[ -f $dir/classes.jar ]]; then
      unzip -qo "$dir/classes.jar" -d "$out/$dest" -x 'META-INF/*' || [[ $? == 11 ]]
    fi
  fi
  [[ $name == androidx.test.* ]] && continue
  if [[ -d $dir/res ]] && [[ -n $(ls -A "$dir/res") ]]; then
    res+=(-S "$dir/res")
    pkgs+=":$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
  fi
done
sed "s|//localhost:18080/|//localhost:$port/|" src/main/AndroidManifest.xml > "$out/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay -M "$out/AndroidManifest.xml" "${res[@]}" \
  --extra-packages "$pkgs" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out/generated-sources/r" -F "$out/resources.ap_"
rm -f "$out/generated-sources/r/com/quasalix/driver/Manifest.java"  # the app keeps its own Manifest.java
if [[ -d src/main/assets ]]; then
  (cd src/main && zip -qr "$out/resources.ap_" assets)
fi
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$out/AndroidManifest.xml
android_custom_package=com.quasalix.driver
PROPS
# the secure keyboard's native library EncPw, from its stand-in in stubs/native
jdk=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p "$out/native"
if [[ ! -f $out/native/libEncPw.so || stubs/native/EncPw.c -nt $out/native/libEncPw.so ]]; then
  gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" stubs/native/EncPw.c -o "$out/native/libEncPw.so"
fi
