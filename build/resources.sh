#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AndroidX/Material/Room AARs that Maven copied,
# puts their classes on the class path and compiles the app's and the libraries' resources with Debian's aapt
# into R.java and a resource table that Robolectric reads.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
aar=$target/aar
res_args=() ; packages=()
for f in "$aar"/files/*.aar; do
  n=$(basename "$f" .aar); d=$aar/$n
  if [ ! -d "$d" ]; then
    unzip -q -o "$f" -d "$d"
    # aapt v1 rejects <id name="x"/> inside <resources>
    [ -f "$d/res/values/values.xml" ] && sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' "$d/res/values/values.xml"
    # nor a format on a framework attr named in a declare-styleable (ConstraintLayout's android:alpha etc.)
    [ -f "$d/res/values/values.xml" ] && sed -i -E 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' "$d/res/values/values.xml"
    # and an @id/x that a layout names before its @+id/x (Material's time picker); @+id/x is the same id
    [ -d "$d/res" ] && find "$d/res" -path '*/layout*/*.xml' -exec sed -i -E 's#="@id/#="@+id/#g' {} +
  fi
  case $n in monitor|espresso-idling-resource) out=$target/test-classes ;; *) out=$target/classes ;; esac
  mkdir -p "$out"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$out" -x 'META-INF/*' 2>/dev/null || true
  case $n in monitor|espresso-idling-resource) continue ;; esac
  if [ -d "$d/res" ]; then
    res_args+=(-S "$d/res")
    packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
gen=$target/generated-sources/r
mkdir -p "$gen"
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$target/app.ap_" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
conf=$target/test-classes/com/android/tools
mkdir -p "$conf"
cat > "$conf/test_config.properties" <<PROPS
android_resource_apk=$target/app.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.gallatec.qualera
PROPS
