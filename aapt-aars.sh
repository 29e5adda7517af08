#!/usr/bin/env bash
# Makes the AARs that Maven resolved usable by javac, surefire and Robolectric.
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin:build-classpath
# wrote the AAR paths, in Maven's resolution order, to target/aar/main.txt and test.txt.
#  1. unzip each AAR to target/aar/<scope>/<name>/; its classes.jar and libs/*.jar go into
#     target/classes (main) or target/test-classes (test-only, e.g. androidx.test:monitor)
#  2. aapt (v1) over src/main/res + every main AAR's res/ ->
#     target/generated-sources/r/**/R.java (app package + every AAR package) and
#     target/aapt/resources.ap_ (resources.arsc + binary manifest), which Robolectric loads.
# Needs: apt-get install aapt android-framework-res unzip
set -euo pipefail
cd "$(dirname "$0")"
t=target
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
for tool in aapt unzip; do
  command -v $tool >/dev/null || { echo "$0: no $tool (apt-get install aapt android-framework-res unzip)" >&2; exit 1; }
done
[ -f "$framework" ] || { echo "$0: no $framework (apt-get install android-framework-res)" >&2; exit 1; }

for scope in main test; do
  classes=$t/classes; [ $scope = test ] && classes=$t/test-classes
  mkdir -p "$classes"
  # build-classpath writes one ':'-separated line without a final newline
  { tr ':' '\n' < "$t/aar/$scope.txt"; echo; } | sed -n '/\.aar$/p' | while read -r aar; do
    d=$t/aar/$scope/$(basename "$aar" .aar)
    if [ ! -f "$d/.done" ]; then
      rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
      # aapt v1 knows no <id name="x"/> (aapt2 shorthand, used by lifecycle, savedstate, ...)
      find "$d" -path '*/res/values*' -name '*.xml' -exec \
        sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
      touch "$d/.done"
    fi
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$classes"; fi
    done
    echo "$d"
  done > "$t/aar/$scope.dirs"
done

res=(-S src/main/res)   # aapt v1: on a duplicate the first -S wins: app, then Maven's order
assets=(); pkgs=()
if [ -d src/main/assets ]; then assets+=(-A src/main/assets); fi
while read -r d; do
  pkgs+=("$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  if [ -d "$d/assets" ]; then assets+=(-A "$d/assets"); fi
done < "$t/aar/main.dirs"
extra=$(printf '%s\n' "${pkgs[@]}" | sed '/^$/d' | sort -u | paste -sd: -)

# aapt is the slow step: skip it when nothing it reads changed
apk=$t/aapt/resources.ap_
if [ -f "$apk" ] && [ -z "$(find src/main/AndroidManifest.xml src/main/res "$t/aar/main.txt" -newer "$apk" | head -n1)" ]; then
  exit 0
fi
rm -rf "$t/generated-sources/r"; mkdir -p "$t/generated-sources/r" "$t/aapt"
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -I "$framework" \
  "${res[@]}" "${assets[@]}" \
  ${extra:+--extra-packages "$extra"} \
  -J "$t/generated-sources/r" -F "$apk.tmp"
mv "$apk.tmp" "$apk"
