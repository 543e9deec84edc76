#!/usr/bin/env python3
"""Writes the view binding classes that the Android build generates from res/layout/*.xml
(one field per view id, an included layout as its own binding), into the folder given."""
import os, re, sys
import xml.etree.ElementTree as ET

ANDROID = '{http://schemas.android.com/apk/res/android}'
res, out, package = sys.argv[1], sys.argv[2], sys.argv[3]


def camel(name, upper):
    words = name.split('_')
    text = words[0] + ''.join(w[:1].upper() + w[1:] for w in words[1:])
    return text[:1].upper() + text[1:] if upper else text


def view_class(tag):
    if '.' in tag:
        return tag
    return ('android.view.' if tag in ('View', 'ViewGroup', 'ViewStub') else 'android.widget.') + tag


os.makedirs(os.path.join(out, *package.split('.'), 'databinding'), exist_ok=True)
for file in sorted(os.listdir(os.path.join(res, 'layout'))):
    layout = file[:-4]
    root = ET.parse(os.path.join(res, 'layout', file)).getroot()
    name = camel(layout, True) + 'Binding'
    root_class = view_class(root.tag)
    fields = []
    for element in root.iter():
        view_id = element.get(ANDROID + 'id', '')
        if not view_id.startswith('@+id/'):
            continue
        view_id = view_id[5:]
        found = 'rootView.findViewById(R.id.%s)' % view_id
        if element.tag == 'include':
            kind = camel(element.get('layout')[8:], True) + 'Binding'
            fields.append((kind, camel(view_id, False), '%s.bind(%s)' % (kind, found)))
        else:
            kind = view_class(element.tag)
            fields.append((kind, camel(view_id, False), '(%s) %s' % (kind, found)))
    body = ''.join('  public final %s %s;\n' % (kind, field) for kind, field, _ in fields)
    assign = ''.join('    this.%s = %s;\n' % (field, value) for _, field, value in fields)
    java = f'''package {package}.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.viewbinding.ViewBinding;
import {package}.R;

public final class {name} implements ViewBinding {{
  private final {root_class} rootView;
{body}
  private {name}(View rootView) {{
    this.rootView = ({root_class}) rootView;
{assign}  }}

  @Override
  public {root_class} getRoot() {{
    return rootView;
  }}

  public static {name} inflate(LayoutInflater inflater) {{
    return inflate(inflater, null, false);
  }}

  public static {name} inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {{
    View root = inflater.inflate(R.layout.{layout}, parent, false);
    if (attachToParent) {{
      parent.addView(root);
    }}
    return bind(root);
  }}

  public static {name} bind(View rootView) {{
    return new {name}(rootView);
  }}
}}
'''
    with open(os.path.join(out, *package.split('.'), 'databinding', name + '.java'), 'w') as f:
        f.write(java)
