#!/usr/bin/env bash
# Run by Maven (phase generate-sources) after maven-dependency-plugin has copied every AAR
# dependency to target/aar/<group>.<artifact>.aar and the jetifier to target/jetifier/. It
#  1. jetifies the two AARs built on the old support library (emojicon, jiecao video player);
#  2. unpacks each AAR into target/aar/<group>.<artifact>/ and its classes.jar (and libs/*.jar)
#     into target/classes, so AAR classes are on the compile and test class path;
#  3. runs Debian's aapt over the app's res/ and every AAR's res/: R.java for the app package and
#     for every library package, and target/resources.ap_, which Robolectric loads;
#  4. writes target/test-classes/com/android/tools/test_config.properties (points Robolectric at it);
#  5. makes the self-signed certificate of the stand-in backend.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
JAVA="${JAVA_HOME:+$JAVA_HOME/bin/}java"
JAR="${JAVA_HOME:+$JAVA_HOME/bin/}jar"
command -v aapt >/dev/null && [ -f "$FW" ] || {
  echo "needs Debian packages: apt-get install -y aapt android-framework-res" >&2; exit 1; }

mkdir -p "$T/classes" "$T/test-classes/com/android/tools"

old=()
for a in "$T"/aar/io.github.rockerhieu.emojicon.aar "$T"/aar/fm.jiecao.jiecaovideoplayer.aar; do
  [ -f "$a.done" ] && [ "$a.done" -nt "$a" ] || old+=("$a")
done
if [ ${#old[@]} -gt 0 ]; then
  "$JAVA" -cp "$T/jetifier/*" scripts/Jetify.java "${old[@]}"
  for a in "${old[@]}"; do touch "$a.done"; done
fi

res=(-S src/main/res)
pkgs=()
for a in "$T"/aar/*.aar; do
  d=${a%.aar}
  rm -rf "$d"; mkdir -p "$d"
  (cd "$d" && "$JAR" xf "../$(basename "$a")")
  [ -f "$d/classes.jar" ] && (cd "$T/classes" && "$JAR" xf "../../$d/classes.jar")
  for j in "$d"/libs/*.jar; do
    [ -f "$j" ] && (cd "$T/classes" && "$JAR" xf "../../$j")
  done
  if [ -d "$d/res" ]; then
    # aapt 1 rejects a framework attribute given a format inside a declare-styleable more than once: drop the format
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's/<attr format="[^"]*" (name="android:[^"]*")/<attr \1/g' \
      -e 's/<attr (name="android:[^"]*") format="[^"]*"/<attr \1/g' {} +
    res+=(-S "$d/res")
  fi
  pkg=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
rm -f "$T/classes/META-INF/MANIFEST.MF"
# the app reads a few ids through com.facebook.R (FirstPollFragment, PostDetailActivity): same ids, one more R
pkgs+=(com.facebook)

rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M AndroidManifest.xml "${res[@]}" \
  -I "$FW" \
  -J "$T/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
PROPS

if [ ! -f "$T/stand-in.p12" ]; then
  san=$(awk '!/^#/ && NF>1 {for (i=2;i<=NF;i++) printf "%sdns:%s", (n++ ? "," : ""), $i}' src/test/hosts)
  keytool -genkeypair -alias stand-in -keyalg RSA -keysize 2048 -validity 3650 \
    -dname CN=vallanex-stand-in -ext "SAN=$san" \
    -keystore "$T/stand-in.p12" -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null 2>&1
fi
